/*
 * Decides whether to show a two-stage consent dialog for user terms, then reports the user's
 * choice. openUserTerm returns at once if consent was already given in this process. Otherwise
 * checkUserTerm picks content from a bundled per-channel JSON asset, a cached or fetched server
 * config, stored consent, or built-in HTML, and showDialog renders that content into a WebView
 * through an HTML template asset. The first disagree click swaps in the second content part, and a
 * second click dismisses the dialog; the dismiss listener turns that into a disagreement unless
 * agreement or a re-show suppressed it. configure must run before openUserTerm so the app id, key
 * and channel sent to the requests and tracker are set.
 */
package com.brimemex.userterm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.brimemex.fatigue.util.DeviceInfo2;
import com.brimemex.fatigue.util.Logger;
import com.google.gson.reflect.TypeToken;
import com.brimemex.userterm.net.TipCommonRequest;
import com.brimemex.fatigue.bean.BaseResponseCommon;
import com.brimemex.userterm.net.WhetherAgreeTipsRequest;
import com.brimemex.userterm.net.bean.WhetherAgreeTips;
import com.brimemex.userterm.net.callback.IUserTermCallback;
import com.brimemex.userterm.net.callback.TipCheckCallback;
import com.brimemex.userterm.net.callback.TipIResponseCallback;
import com.brimemex.userterm.ui.BaseWebViewClient;
import com.brimemex.userterm.ui.WebViewDialog;
import com.brimemex.fatigue.util.ViewUtil;
import com.brimemex.userterm.util.UserTermStorage;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/*default*/ class UserTerm {
    private static final String TAG = "UserTerm";
    private static final String CONTRACT_URL = "https://assets.provider.example/www/protocolList.html";
    private static final String CHANNEL_154_PROTOCOL_URL = "https://terms.channel-a.example/protocol";
    private static final String CHANNEL_176_PROTOCOL_URL = "https://terms.channel-b.example";
    /**
     * HTML template asset whose single %s receives the decoded content part in formatHtml.
     */
    private static final String SERVICE_TERMS_FILE = "lib_tip_serviceTerms.html";
    /**
     * JSON asset holding a list of per-channel privacy configs; findLocalUserTerm picks the entry
     * whose channel id equals channelId.
     */
    private static final String CUSTOMIZE_PRIVACY_FILE = "lib_one_channel_customize_privacy.json";

    private Context context;
    private Dialog dialog;
    private int appId;
    private String appKey;
    private int channelId;
    /**
     * Content shown by the dialog, kept between calls so a later checkUserTerm can reuse a fetched
     * config instead of requesting it again.
     */
    private WhetherAgreeTips.WhetherAgreeTipsBean.TipsConfigBean tipsConfig;
    private IUserTermCallback callback;

    /**
     * Becomes true after the first disagree click. It selects stage 2 for tracking and makes the
     * next disagree click dismiss the dialog; onAgreed and onDisagreed reset it.
     */
    private boolean secondStage = false;
    /**
     * Template read in setupWebView and reused by the disagree handler to render the second
     * content part without reading the asset again.
     */
    private String termsTemplate;
    /**
     * Set only from a local channel config; while it is empty the dialog keeps the title from the
     * layout.
     */
    private String title;

    /**
     * Static, so it is shared by every instance in the process. Once it is true, openUserTerm
     * calls agree immediately, and the dismiss listener does not report a disagreement.
     */
    private static boolean agreed = false;
    /**
     * Set just before an open dialog is dismissed to make way for a new one, so that dismissal is
     * not reported as a disagreement; the dismiss listener clears it again.
     */
    private boolean suppressDisagree;

    /**
     * Data collection is enabled before the callback runs, and consent is persisted only after the
     * callback returns.
     */
    private void onAgreed() {
        recordAppContext(context);
        agreed = true;
        secondStage = false;
        if (callback != null) {
            callback.agree();
        }
        UserTermStorage.saveAgreed(context);
    }

    private void onDisagreed() {
        agreed = false;
        secondStage = false;
        if (callback != null) {
            callback.disagree();
        }
    }

    /**
     * Asks the server whether tips must be shown. A missing result, a non-zero status, a missing
     * config or an empty content part all count as agreement, so the dialog opens only when both
     * parts are present.
     */
    private void requestAgreeTips() {
        WhetherAgreeTipsRequest request = WhetherAgreeTipsRequest.create(context, appId, appKey, channelId, new TipCheckCallback() {
            @Override
            public void getWhetherAgreeTips(WhetherAgreeTips whetherAgreeTips) {
                if (whetherAgreeTips != null && whetherAgreeTips.getResult() != null) {
                    WhetherAgreeTips.WhetherAgreeTipsBean whetherAgreeTipsBean = whetherAgreeTips.getResult();
                    // For example, a status of 1 skips the dialog and goes straight to onAgreed,
                    // even though content was returned.
                    if (whetherAgreeTipsBean.getStatus() + 0 != 0
                            || whetherAgreeTipsBean.getTipsConfig() == null
                            || TextUtils.isEmpty(whetherAgreeTipsBean.getTipsConfig().getContentPart1())
                            || TextUtils.isEmpty(whetherAgreeTipsBean.getTipsConfig().getContentPart2())) {
                        onAgreed();
                        return;
                    }
                    tipsConfig = whetherAgreeTipsBean.getTipsConfig();
                    showDialog(tipsConfig);
                } else {
                    onAgreed();
                }
            }
        });
        request.execute();
    }

    /**
     * Reports the agreement to the server without waiting for it. Success and both failure paths
     * are only logged, and the agree click proceeds either way.
     */
    private void postAgreement() {
        TipCommonRequest request = TipCommonRequest.create(context, appId, appKey, channelId, new TipIResponseCallback<BaseResponseCommon>() {
            @Override
            public void onSuccess(BaseResponseCommon tipResponse) {
                Logger.debug(TAG, "doPostAgree onSuccess");
            }

            @Override
            public void onError(int code, String msg) {
                Logger.debug(TAG, "doPostAgree onFail code: " + code + ", message: " + msg);
            }

            @Override
            public void onFail(int code, String msg) {
                Logger.debug(TAG, "doPostAgree onFail code: " + code + ", message: " + msg);
            }
        });
        request.execute();
    }

    /**
     * Channel 154 maps to its own protocol URL, channel 176 to another, and every other channel,
     * including zero, gets CONTRACT_URL.
     */
    private String getComplianceUrl() {
        String url;
        switch (channelId) {
            case 154:
                url = CHANNEL_154_PROTOCOL_URL;
                break;
            case 176:
                url = CHANNEL_176_PROTOCOL_URL;
                break;
            default:
                url = CONTRACT_URL;
        }
        Logger.debug("FatiguePlatform", "getComplianceUrlByChannel url=" + url);
        return url;
    }

    /**
     * Checks in a fixed order: a local "close" flag, then the remote-fetch condition, then stored
     * consent, then local or built-in content. Reordering these changes which source wins.
     */
    private void checkUserTerm() {
        UserTermViewManager.ChannelPrivacyConfig localUserTerm = findLocalUserTerm();
        // A local config with its close flag set wins over everything else, including remote tips,
        // and counts as agreement.
        if (localUserTerm != null && localUserTerm.isClose()) {
            Logger.debug(TAG, "getUserTerm localUserTerm close");
            onAgreed();
            return;
        }

        // When storage asks for remote tips, a cached config with both parts is shown directly;
        // otherwise the server is asked. Stored consent is never checked on this branch.
        if (UserTermStorage.shouldFetchRemoteTips(context)) {
            if (tipsConfig != null && !TextUtils.isEmpty(tipsConfig.getContentPart1()) && !TextUtils.isEmpty(
                tipsConfig.getContentPart2())) {
                showDialog(tipsConfig);
            } else {
                requestAgreeTips();
            }
            return;
        }

        if (UserTermStorage.hasAgreed(context, channelId)) {
            onAgreed();
            return;
        }

        // Creates an empty config on first use so the local or built-in text can be written into
        // it.
        if (tipsConfig == null) {
            tipsConfig = new WhetherAgreeTips.WhetherAgreeTipsBean.TipsConfigBean();
        }
        // The local config is used only if both of its parts are non-empty. Otherwise the built-in
        // text is used, and the title stays unset.
        if (localUserTerm != null && !TextUtils.isEmpty(localUserTerm.getContentPart1()) && !TextUtils.isEmpty(
            localUserTerm.getContentPart2())) {
            title = localUserTerm.getTitle();
            tipsConfig.setContentPart1(localUserTerm.getContentPart1());
            tipsConfig.setContentPart2(localUserTerm.getContentPart2());
        } else {
            // 使用内置的默认提示内容
            if (channelId == 9) {
                // Channel 9 gets a shorter first part without the paragraph about
                // distribution-channel data sharing and without the third linked document; the
                // second part is the same for every channel.
                tipsConfig.setContentPart1(
                    "&lt;body&gt;\n&lt;!-- 温馨提示2-1 --&gt;\n&lt;p&gt;欢迎您使用示例科技的服务！我们将按照 《&lt;a href=&quot;https://assets.provider.example/www/contract.html&quot; target=&quot;_blank&quot; t=&quot;示例科技用户协议&quot;&gt;示例科技用户协议&lt;/a&gt;》向您提供服务，并按照《&lt;a href=&quot;https://assets.provider.example/www/privacy.html&quot; target=&quot;_blank&quot; t=&quot;示例科技个人信息保护政策&quot;&gt;示例科技个人信息保护政策&lt;/a&gt;》收集和处理您的个人信息。&lt;/p&gt;\n&lt;p&gt;&lt;b&gt;&lt;u&gt;请您仔细阅读并充分理解上述协议，尤其以粗体字进行标注的条款。&lt;/u&gt;&lt;/b&gt;&lt;/p&gt;\n&lt;p&gt;&lt;b&gt;点击“同意”表示您已理解并接受：&lt;/b&gt;&lt;/p&gt;\n&lt;p&gt;《&lt;a href=&quot;https://assets.provider.example/www/contract.html&quot; target=&quot;_blank&quot; t=&quot;示例科技用户协议&quot;&gt;示例科技用户协议&lt;/a&gt;》\n《&lt;a href=&quot;https://assets.provider.example/www/privacy.html&quot; target=&quot;_blank&quot; t=&quot;示例科技个人信息保护政策&quot;&gt;示例科技个人信息保护政策&lt;/a&gt;》&lt;/p&gt;\n&lt;/body&gt;");
                tipsConfig.setContentPart2(
                    "&lt;body&gt;\n\n&lt;!-- 温馨提示1-0 --&gt;\n&lt;p&gt;收集个人信息为我们向您提供服务所必需哦。我们仅会将您的个人信息用于为您提供服务，且已采用符合业界标准的安全防护措施保护这些信息。&lt;/p&gt;\n&lt;/body&gt;");
            } else {
                tipsConfig.setContentPart1(
                    "&lt;body&gt;\n&lt;!-- 温馨提示2-1 --&gt;\n&lt;p&gt;欢迎您使用示例科技的服务！我们将按照 《&lt;a href=&quot;https://assets.provider.example/www/contract.html&quot; target=&quot;_blank&quot; t=&quot;示例科技用户协议&quot;&gt;示例科技用户协议&lt;/a&gt;》向您提供服务，并按照《&lt;a href=&quot;https://assets.provider.example/www/privacy.html&quot; target=&quot;_blank&quot; t=&quot;示例科技个人信息保护政策&quot;&gt;示例科技个人信息保护政策&lt;/a&gt;》收集和处理您的个人信息。&lt;/p&gt;\n&lt;p&gt;&lt;b&gt;&lt;u&gt;请您仔细阅读并充分理解上述协议，尤其以粗体字进行标注的条款。&lt;/u&gt;&lt;/b&gt;&lt;/p&gt;\n(如您通过第三方游戏应用分发平台等渠道方使用我们的服务，该渠道方通过我们的服务所收集和分享的个人信息可以参见&lt;u&gt;&lt;a href=&quot;https://assets.provider.example/www/channelprivacy.html&quot; target=&quot;_blank&quot; t=&quot;示例科技渠道方信息收集与分享情况表&quot;&gt;这里&lt;/a&gt;&lt;/u&gt;，并适用渠道方的相应隐私政策)\n&lt;p&gt;&lt;b&gt;点击“同意”表示您已理解并接受：&lt;/b&gt;&lt;/p&gt;\n&lt;p&gt;《&lt;a href=&quot;https://assets.provider.example/www/contract.html&quot; target=&quot;_blank&quot; t=&quot;示例科技用户协议&quot;&gt;示例科技用户协议&lt;/a&gt;》\n《&lt;a href=&quot;https://assets.provider.example/www/privacy.html&quot; target=&quot;_blank&quot; t=&quot;示例科技个人信息保护政策&quot;&gt;示例科技个人信息保护政策&lt;/a&gt;》\n《&lt;a href=&quot;https://assets.provider.example/www/kidsprivacy.html&quot; target=&quot;_blank&quot; t=&quot;儿童个人信息保护指引&quot;&gt;儿童个人信息保护指引&lt;/a&gt;》&lt;/p&gt;\n&lt;/body&gt;");
                tipsConfig.setContentPart2(
                    "&lt;body&gt;\n\n&lt;!-- 温馨提示1-0 --&gt;\n&lt;p&gt;收集个人信息为我们向您提供服务所必需哦。我们仅会将您的个人信息用于为您提供服务，且已采用符合业界标准的安全防护措施保护这些信息。&lt;/p&gt;\n&lt;/body&gt;");
            }
        }

        showDialog(tipsConfig);
    }

    /**
     * Only a null context fails the check; a zero app id, an empty key or a non-positive channel
     * is just logged, and the flow continues.
     */
    private boolean checkInitParams() {
        if (appId == 0) {
            Logger.debug(TAG, "init mAppId=" + appId);
        }
        if (TextUtils.isEmpty(appKey)) {
            Logger.debug(TAG, "init mAppKey null.");
        }
        if (channelId <= 0) {
            Logger.debug(TAG, "init mChannelId=" + channelId);
        }
        return context != null;
    }

    /**
     * Returns null when the asset is missing or empty, when parsing throws (the exception is
     * swallowed), or when no entry matches. If several entries share a channel id, the first one
     * is used.
     */
    private UserTermViewManager.ChannelPrivacyConfig findLocalUserTerm() {
        UserTermViewManager.ChannelPrivacyConfig localUserTerm = null;
        String userTermString = readAssetText(CUSTOMIZE_PRIVACY_FILE);
        try {
            if (!TextUtils.isEmpty(userTermString)) {
                List<UserTermViewManager.ChannelPrivacyConfig> userTerms = (List<UserTermViewManager.ChannelPrivacyConfig>) GsonHelper.fromJsonWithType(userTermString,
                    new TypeToken<List<UserTermViewManager.ChannelPrivacyConfig>>() {
                    }
                        .getType());
                if (userTerms != null && userTerms.size() > 0) {
                    for (UserTermViewManager.ChannelPrivacyConfig userTerm : userTerms) {
                        if ((channelId - userTerm.getChannelId()) == 0) {
                            localUserTerm = userTerm;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localUserTerm;
    }

    /**
     * Replaces the stored context, then opens the URL for the channel in a WebView dialog without
     * a title bar.
     */
    void openComplianceTerm(Context context) {
        this.context = context;
        String url = getComplianceUrl();
        openUrlOnWebView(url, false);
    }

    /**
     * Sizes the buffer from available() and decodes the bytes as UTF-8. On an IOException, such as
     * a missing asset, it returns null after closing the stream.
     */
    private String readAssetText(String fileName) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(fileName);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            return UserTermViewManager.bytesToString(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Must be called before openUserTerm or openComplianceTerm, because those read these fields
     * for the requests, the URL choice and tracking.
     */
    void configure(Context context, int mAppId, String mAppKey, int mChannelId) {
        this.context = context;
        this.appId = mAppId;
        this.appKey = mAppKey;
        this.channelId = mChannelId;
    }

    void openUserTerm(Context context, IUserTermCallback callback) {
        if (callback == null) {
            Log.e(TAG, "UserTerm IUserTermCallback can't be NULL!!!!");
        }
        // The static flag is checked before the context is stored, so a second call in the same
        // process never opens a dialog.
        if (agreed) {
            callback.agree();
            return;
        }
        this.context = context;
        // Without a context the user is treated as having agreed, but through the callback only:
        // no flag is set and nothing is persisted.
        if (!checkInitParams()) {
            Logger.debug(TAG, "openUserTerm init fail! mAppId=" + appId);
            callback.agree();
            return;
        }
        // The callback is stored only after the early returns, so those paths do not change the
        // callback used by later dialog events.
        this.callback = callback;
        try {
            // Any exception in the decision flow falls back to agreement, which also persists
            // consent.
            checkUserTerm();
        } catch (Exception e) {
            Logger.error(TAG, "openUserTerm Exception:" + e.getMessage());
            onAgreed();
        }
    }

    private void showDialog(WhetherAgreeTips.WhetherAgreeTipsBean.TipsConfigBean bean) {
        try {
            // An open dialog is closed before a new one is created, so only one consent dialog is
            // visible at a time.
            if (dialog != null && dialog.isShowing()) {
                // Set before the dismiss call so the old dialog's listener skips onDisagreed.
                suppressDisagree = true;
                if (!DeviceInfo2.isActivityValid(TAG, context)) {
                    Logger.error(TAG, "showUserTermDialog dismiss context not invalid!!!");
                    return;
                }
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View dialogView = LayoutInflater.from(context)
            .inflate(ViewUtil.getResourceId(context, "lib_tip_fragment_webview_serve_terms", "layout"), null);
        Button disagreeButton = dialogView.findViewById(ViewUtil.getResourceId(context, "lib_tip_serveTerms_disagreeButton", "id"));
        Button agreeButton = dialogView.findViewById(ViewUtil.getResourceId(context, "lib_tip_serveTerms_agreeButton", "id"));
        WebView contentWebView = dialogView.findViewById(ViewUtil.getResourceId(context, "lib_tip_webview", "id"));
        final TextView titleTextView = dialogView.findViewById(ViewUtil.getResourceId(context, "lib_tip_title_text", "id"));
        if (!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        }
        // The WebView is set up before the listeners are attached, because the disagree handler
        // depends on termsTemplate, which setupWebView fills.
        setupWebView(contentWebView, bean);
        initDialogListener(agreeButton, disagreeButton, contentWebView, dialog, bean);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        // 既未同意、也不是因重新弹框而关闭时，视为不同意
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissals caused by the agree button, or by replacement with a new dialog, do
                // not count as a refusal; any other dismissal reports one.
                if (!(agreed || suppressDisagree)) {
                    onDisagreed();
                }
                suppressDisagree = false;
            }
        });

        // If the activity is no longer valid, the dialog is built but never shown, and no view is
        // reported.
        if (!DeviceInfo2.isActivityValid(TAG, context)) {
            Logger.error(TAG, "showUserTermDialog show context not invalid!!!");
            return;
        }
        dialog.show();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null) {
            params.copyFrom(window.getAttributes());
            // In landscape the window is 540dp wide and full height; in portrait it is full width
            // and 540dp high.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params.width = ViewUtil.dpToPx(context, 540);
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
            } else {
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = ViewUtil.dpToPx(context, 540);
            }
            window.setAttributes(params);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setWindowAnimations(ViewUtil.getResourceId(context, "LibTipDialog_EnterAnimationDialog", "style"));
        }

        // The tracker is initialised with the app and channel ids before the view is reported.
        DfgaUserTermTracker tracker = DfgaUserTermTracker.INSTANCE;
        tracker.init(context, appId, channelId);
        tracker.reportTipsView(context);
    }

    /**
     * Records agreement from outside the dialog. Unlike onAgreed, it does not notify the callback,
     * post to the server or reset secondStage.
     */
    void agreeUserTerm() {
        Logger.debug(TAG, "UserTerm agreeUserTerm");
        agreed = true;
        recordAppContext(context);
        UserTermStorage.saveAgreed(context);
    }

    private void setupWebView(WebView contentWebView
            , final WhetherAgreeTips.WhetherAgreeTipsBean.TipsConfigBean tipsConfig) {
        // JavaScript is needed for the script that onPageFinished injects; a text zoom of 100
        // keeps the system font scale from resizing the terms.
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.getSettings().setTextZoom(100);
        contentWebView.setWebViewClient(new TermWebViewClient());
        termsTemplate = readAssetText(SERVICE_TERMS_FILE);
        loadHtml(contentWebView, formatHtml(termsTemplate, tipsConfig.getContentPart1()));
    }

    /**
     * Wires both buttons to the shared stage state. Agree always ends the flow; disagree takes two
     * clicks to do so.
     */
    private void initDialogListener(View agreeButton, View disagreeButton, final WebView contentWebView, final Dialog dialog
            , final WhetherAgreeTips.WhetherAgreeTipsBean.TipsConfigBean tipsConfig) {
        // 同意弹框内容
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int stage = secondStage ? 2 : 1;
                DfgaUserTermTracker.INSTANCE.reportAgreeClick(context, stage);
                // onAgreed sets the static flag before the dismiss below, so the dismiss listener
                // sees the agreement and does not report a refusal.
                postAgreement();
                onAgreed();
                if (!DeviceInfo2.isActivityValid(TAG, context)) {
                    Logger.error(TAG, "initDialogListener agreeBtn context not invalid!!!");
                    return;
                }
                dialog.dismiss();
            }
        });

        // 不同意弹框内容
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the first click the dialog stays open and shows part two, which is tracked as
                // stage 1. On the second click it dismisses, tracked as stage 2, and the dismiss
                // listener then calls onDisagreed.
                int stage = 1;
                if (!secondStage) {
                    secondStage = true;
                    DfgaUserTermTracker.INSTANCE.reportSecondTipsView(context);
                    loadHtml(contentWebView, formatHtml(termsTemplate, tipsConfig.getContentPart2()));
                } else {
                    stage = 2;
                    if (!DeviceInfo2.isActivityValid(TAG, context)) {
                        Logger.error(TAG, "initDialogListener disagreeBtn context not invalid!!!");
                        return;
                    }
                    dialog.dismiss();
                }
                DfgaUserTermTracker.INSTANCE.reportDisagreeClick(context, stage);
            }
        });
    }

    private void loadHtml(WebView webView
            , final String htmlContent) {
        // A null result, for example from a missing template asset, leaves the WebView as it was.
        if (htmlContent == null) {
            return;
        }
        webView.loadData(htmlContent, "text/html", "UTF-8");
    }

    private String formatHtml(String templates, String content) {
        // The content arrives entity-escaped, so fromHtml turns it back into markup text before it
        // goes into the template. For example, "&lt;p&gt;Hi&lt;/p&gt;" becomes "<p>Hi</p>". The
        // template's %s receives that text, so any other percent sign in the template must be
        // written as %%.
        String originalText = Html.fromHtml(content).toString();
        String text = String.format(templates, originalText);
        // The formatted HTML is passed through encodeUrlScheme before loading.
        return encodeUrlScheme(text);
    }

    private String encodeUrlScheme(String originalStr) {
        if (TextUtils.isEmpty(originalStr)) {
            return "";
        }
        try {
            return originalStr.replaceAll("=http://", URLEncoder.encode("=http://", "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return originalStr;
    }

    /**
     * Link clicks inside the terms open in a separate titled WebView dialog and are tracked;
     * returning true keeps the consent page where it is.
     */
    private class TermWebViewClient extends BaseWebViewClient {
        @Override
        public boolean handleUrlLoading(WebView view, final String url) {
            Logger.debug(TAG, "url:" + url);
            // 是否在webview中打开服务条款等内容
            openUrlOnWebView(url, true);
            DfgaUserTermTracker.INSTANCE.reportSubpageView(context, url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // After each page load, it passes the content attribute of the meta tag named
            // disagreeAlert to showDescription on the JavaScript object window.java_obj.
            view.loadUrl("javascript:" +
                "window.java_obj.showDescription" +
                "(document.querySelector('meta[name=\"disagreeAlert\"]').getAttribute('content'));");
        }
    }

    private void openUrlOnWebView(String url, boolean showTitle) {
        WebViewDialog dialog = new WebViewDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setLoadArguments(url, showTitle, channelId);
        // The WebView dialog is configured first but shown only while the activity is still valid.
        if (!DeviceInfo2.isActivityValid(TAG, context)) {
            Logger.error(TAG, "openUrlOnWebView context not invalid!!!");
            return;
        }
        dialog.show();
    }

    /** 以应用级 context 开启数据采集. */
    private void recordAppContext(Context context) {
        // A null context passes null through rather than the application context.
        DfgaUserTermTracker.INSTANCE.onEnableDataCollect(
            context != null ? context.getApplicationContext() : null);
    }
}
