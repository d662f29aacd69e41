package com.obbedex.services.view.webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.Toast;

import com.obbedex.services.activity.H5LaunchDelegate;
import com.obbedex.services.activity.MultiLaunchHelper;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.PayRequest;
import com.obbedex.services.view.ToastUtils;
import com.obbedex.services.view.dialog.ConfirmDialogBuilder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript 桥接管理器。
 *
 * 职责：
 *   1. 从 assets 加载 mumu_sdk_bridge.js 桥接脚本
 *   2. 拦截 onJsPrompt，通过 {@link JsCommandRouter} 分发 mumu_sdk:// 指令
 *   3. 通过反射在本类中执行通用 JS 指令（alert, toast, jumpLink 等），并转发给 delegate
 *   4. 转发 WebView 生命周期事件给 WebViewCallback delegate
 */
class WebViewJsBridge implements WebViewCallback {

    /**
     * Used for assets, clipboard, toasts, dialogs and launches; userCenter acts only when this is
     * an Activity.
     */
    private final Context context;

    /** 下游事件接收者 */
    private WebViewCallback delegate = null;

    /** mumu_sdk:// 指令分发器 */
    private final JsCommandRouter dispatcher;

    /** JS 脚本缓存，避免重复从 assets 读取 */
    private String scriptCache;

    WebViewJsBridge(Context context) {
        this.context = context;
        dispatcher = new JsCommandRouter(context, this);
    }

    /**
     * 构建注入给 Web 端的 SDK 配置 JSON。
     * 替换 JS 脚本中的 {@code sdk_config_template} 占位符。
     */
    private String buildSdkConfig() {
        // Built fresh for each placeholder line found; it holds version, debug_mode false and
        // app_type game.
        JSONObject config = new JSONObject();
        try {
            config.put("version", "3.2.44");
            config.put("debug_mode", false);
            config.put("app_type", "game");
        } catch (JSONException e) {
            // 不会发生——常量键值，直接忽略
        }
        return config.toString();
    }

    /**
     * 通过反射调用本类方法来分发 JS 指令。
     * 方法名即指令名（如 "alert"、"toast"、"jumpLink"），参数为 JSON 中的 arg1/arg2。
     */
    private boolean invokeCommand(String method, String arg1, String arg2) {
        Logger.debug(new Object[]{"JsCmd:" + method + ",arg1:" + arg1 + ",arg2:" + arg2});
        // Tries every declared method with that name, passing one String[] argument {arg1, arg2}.
        // Only methods that take a single String... parameter accept it; others throw, and the
        // exception is swallowed before the next candidate is tried.
        for (Method m : WebViewJsBridge.class.getDeclaredMethods()) {
            if (method.equals(m.getName())) {
                try {
                    m.invoke(this, new Object[]{new String[]{arg1, arg2}});
                    // Stops at the first method that runs without throwing; an exception thrown
                    // inside the target also counts as a failure.
                    return true;
                } catch (Exception e) {
                    // 反射调用失败，忽略
                }
            }
        }
        Logger.error("can't find method,skip:" + method + arg1 + arg2);
        // false tells handleBridgeMessage that the command was not handled.
        return false;
    }

    /**
     * 从 assets 读取 mumu_sdk_bridge.js 并注入 SDK 配置。
     *
     * @return 桥接 JS 脚本字符串，context 为 null 时返回 null
     */
    private String readBridgeScript(Context context) {
        if (context == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        try {
            // The asset path is fixed; a missing file lands in the catch and returns whatever was
            // read, here an empty string.
            InputStream inputStream = context.getAssets().open("mumu_sdk_webview_js/mumu_sdk_bridge.js");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            while (true) {
                // Lines are appended with no newline between them, so the script must not depend
                // on line breaks; each line that contains the placeholder has it replaced by the
                // config JSON.
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                } else if (line.contains("sdk_config_template")) {
                    builder.append(line.replace("sdk_config_template", buildSdkConfig()));
                } else {
                    builder.append(line);
                }
            }
            inputStream.close();
            return builder.toString();
        } catch (Exception e) {
            Logger.exception(e);
            // Partial content is returned on failure, and an empty result lets loadScript retry on
            // its next call.
            return builder.toString();
        }
    }

    /**
     * 加载桥接脚本，若缓存为空则从 assets 读取。
     */
    void loadScript(Context context) {
        String script = scriptCache;
        // Reads only when the cache is null or empty, so a failed or empty read is retried next
        // time, while a good script is read once.
        if (script == null || script.isEmpty()) {
            scriptCache = readBridgeScript(context);
        }
    }

    void setDelegate(WebViewCallback delegate) {
        this.delegate = delegate;
    }

    /**
     * 获取桥接 JS 脚本（延迟加载 + 缓存）。
     */
    final String getScript(Context context) {
        // Returns null only when nothing is cached and context is null.
        loadScript(context);
        return scriptCache;
    }

        /**
      * 处理 WebView 触发的 JS Prompt 消息。
      * 先交给 JsCommandRouter 处理 mumu_sdk:// 指令，未处理时转发给 delegate。
      *
      * @return true 表示消息已被处理
      */
    @Override
    public boolean onJsPrompt(WebView webView, String origin, String message,
            String defaultValue, JsPromptResult result) {
        if (dispatcher.handleCommand(webView, origin, message, defaultValue, result)) {
            return true;
        }
        WebViewCallback webViewCallback = this.delegate;
        return webViewCallback != null && webViewCallback.onJsPrompt(webView, origin, message, defaultValue, result);
    }

    /**
     * WebView 页面开始加载，转发给 delegate。
     */
    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        WebViewCallback webViewCallback = this.delegate;
        if (webViewCallback != null) {
            webViewCallback.onPageStarted(webView, url, favicon);
        }
    }

    /**
     * WebView 页面加载完成，转发给 delegate。
     */
    @Override
    public void onPageFinished(WebView webView, String url) {
        WebViewCallback webViewCallback = this.delegate;
        if (webViewCallback != null) {
            webViewCallback.onPageFinished(webView, url);
        }
    }

    /**
     * WebView 加载错误。记录错误日志并转发给 delegate。
     */
    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String url) {
        // The error is logged even when no delegate is set.
        Logger.error("WebView Error[" + errorCode + "](" + description + ") >> " + url);
        WebViewCallback webViewCallback = this.delegate;
        if (webViewCallback != null) {
            webViewCallback.onReceivedError(webView, errorCode, description, url);
        }
    }

    /**
     * WebView 资源加载回调，转发给 delegate。
     */
    @Override
    public void onLoadResource(WebView webView, String url) {
        WebViewCallback webViewCallback = this.delegate;
        if (webViewCallback != null) {
            webViewCallback.onLoadResource(webView, url);
        }
    }

    /**
     * URL 跳转拦截。记录日志并转发给 delegate，由 delegate 决定是否拦截。
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Logger.verbose("WebViewDelegate", "shouldOverrideUrlLoading: url = " + url);
        WebViewCallback webViewCallback = this.delegate;
        // Without a delegate the answer is false, meaning the load is not overridden.
        return webViewCallback != null && webViewCallback.shouldOverrideUrlLoading(webView, url);
    }

    /**
     * 处理来自 Web 端的桥接消息（包含 method + arg1 + arg2 的 JSON 字符串）。
     * 用于触发本类的 Java 方法（如 toast、jumpLink、setBackButton 等）。
     *
     * @return true 表示消息已被处理
     */
    final boolean handleBridgeMessage(String message) {
        try {
            // Expects input such as {"method":"toast","arg1":"Hi"}, which calls toast with {"Hi",
            // ""}. A missing method key or malformed JSON throws JSONException and yields false,
            // while a missing arg1 or arg2 becomes an empty string.
            JSONObject object = new JSONObject(message);
            return invokeCommand(
                    object.getString("method"),
                    object.optString("arg1", ""),
                    object.optString("arg2", ""));
        } catch (JSONException e) {
            Logger.exception(e);
            return false;
        }
    }

    /**
     * 消息回调，转发给 delegate。
     *
     * @return true 表示消息已被处理
     */
    @Override
    public boolean handleMessage(String message) {
        WebViewCallback webViewCallback = this.delegate;
        // Unlike handleBridgeMessage, this does no reflection and only forwards the raw message.
        return webViewCallback != null && webViewCallback.handleMessage(message);
    }

    /**
     * 发生错误，转发给 delegate。
     */
    @Override
    public void onError(String... param) {
        // When a callback like this is reached through handleBridgeMessage, param is always the
        // two-element array {arg1, arg2}.
        WebViewCallback webViewCallback = this.delegate;
        if (webViewCallback != null) {
            webViewCallback.onError(param);
        }
    }

    /**
     * 用户登出，转发给 delegate。
     */
    @Override
    public void onUserLogout(String... param) {
        WebViewCallback webViewCallback = this.delegate;
        if (webViewCallback != null) {
            webViewCallback.onUserLogout(param);
        }
    }

    /**
     * 用户登录，转发给 delegate。
     */
    @Override
    public void onUserLogin(String... param) {
        if (delegate != null) {
            delegate.onUserLogin(param);
        }
    }


    /**
     * 手机号登录，转发给 delegate。
     */
    @Override
    public void onUrsMobileLogin(String... param) {
        if (delegate != null) {
            delegate.onUrsMobileLogin(param);
        }
    }

    /**
     * Token 刷新，转发给 delegate。
     */
    @Override
    public void onTokenRefresh(String... param) {
        if (delegate != null) {
            delegate.onTokenRefresh(param);
        }
    }

    /**
     * 验证，转发给 delegate。
     */
    @Override
    public void onVerify(String... param) {
        if (delegate != null) {
            delegate.onVerify(param);
        }
    }

    /**
     * 关联手机验证，转发给 delegate。
     */
    @Override
    public void onVerifyRelatedMobile(String... param) {
        if (delegate != null) {
            delegate.onVerifyRelatedMobile(param);
        }
    }

    /**
     * 支付完成，转发给 delegate。
     */
    @Override
    public void onPayFinished(String... param) {
        if (delegate != null) {
            delegate.onPayFinished(param);
        }
    }

    /**
     * 手机号变更，转发给 delegate。
     */
    @Override
    public void onMobileChanged(String... param) {
        if (delegate != null) {
            delegate.onMobileChanged(param);
        }
    }

    /**
     * 手机号绑定关联账号，转发给 delegate。
     */
    @Override
    public void onMobileBindRelatedAccount(String... param) {
        if (delegate != null) {
            delegate.onMobileBindRelatedAccount(param);
        }
    }

    /**
     * 扫码登录，转发给 delegate。
     */
    @Override
    public void onQRCodeLogin(String... param) {
        if (delegate != null) {
            delegate.onQRCodeLogin(param);
        }
    }

    /**
     * 支付跳转，转发给 delegate。
     */
    @Override
    public void onPayRedirect(String... param) {
        if (delegate != null) {
            delegate.onPayRedirect(param);
        }
    }

    /**
     * 处理 URI，转发给 delegate。
     */
    @Override
    public void onHandleUri(String... param) {
        if (delegate != null) {
            delegate.onHandleUri(param);
        }
    }

    /**
     * 复制文本到系统剪贴板。
     */
    @Override
    public void onCopy(String... param) {
        // Only a non-empty first argument is copied, as a plain-text clip with an empty label; the
        // call is forwarded in every case.
        if (param.length > 0) {
            String text = param[0];
            if (!TextUtils.isEmpty(text)) {
                try {
                    ClipboardManager clipboardManager = (ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("", text);
                    if (clipboardManager != null) {
                        clipboardManager.setPrimaryClip(clipData);
                    }
                } catch (Exception e) {
                    Logger.exception(e);
                }
            }
        }
        if (delegate != null) {
            delegate.onCopy(param);
        }
    }

    /**
     * 不再显示，转发给 delegate。
     */
    @Override
    public void noMoreDisplay(String... param) {
        if (delegate != null) {
            delegate.noMoreDisplay(param);
        }
    }

    /**
     * 设置返回按钮显示状态，转发给 delegate。
     */
    @Override
    public void setBackButton(String... param) {
        // JS can reach this as method setBackButton through handleBridgeMessage; this class only
        // forwards it.
        if (delegate != null) {
            delegate.setBackButton(param);
        }
    }

    /**
     * 显示 SDK 内部 Toast 提示。
     */
    @Override
    public void toast(String... param) {
        // Shows the first argument as a short toast, then forwards even when nothing was shown.
        if (param.length > 0 && !TextUtils.isEmpty(param[0])) {
            try {
                ToastUtils.show(context, param[0], Toast.LENGTH_SHORT);
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
        if (delegate != null) {
            delegate.toast(param);
        }
    }

    /**
     * 打开链接（jumpLink），通过 MultiLaunchHelper 跳转。
     */
    @Override
    public void jumpLink(String... param) {
        if (param.length > 0 && !TextUtils.isEmpty(param[0])) {
            // The first argument is the link handed to MultiLaunchHelper.launchUrl; the delegate
            // is notified in every case.
            MultiLaunchHelper.launchUrl(context, param[0]);
        }
        if (delegate != null) {
            delegate.jumpLink(param);
        }
    }

    /**
     * 跳转到手机号换绑页，转发给 delegate。
     */
    @Override
    public void jumpToMobileChangePage(String... param) {
        if (delegate != null) {
            delegate.jumpToMobileChangePage(param);
        }
    }

    /**
     * 打开用户中心。context 为 Activity 且参数非空时直接打开，然后转发给 delegate。
     */
    @Override
    public void userCenter(String... param) {
        // Needs an Activity context to launch the first argument as an H5 action; with any other
        // context, only the delegate hears of it.
        if (context instanceof Activity && param.length > 0 && !TextUtils.isEmpty(param[0])) {
            H5LaunchDelegate.launchAction((Activity) context, param[0]);
        }
        if (delegate != null) {
            delegate.userCenter(param);
        }
    }

    /**
     * 展示确认对话框，仅带"确定"按钮（不提供取消），然后转发给 delegate。
     */
    @Override
    public void alert(String... param) {
        if (param.length > 0 && !TextUtils.isEmpty(param[0])) {
            String message = param[0];
            try {
                // The dialog has a single positive button labelled with mumu_sdk_alert_confirm and
                // a null listener; if building or showing it fails, the error is logged and
                // forwarding still happens.
                new ConfirmDialogBuilder(context)
                        .setMessage(message)
                        .setPositiveButton(ResourceIds.getResourceId("string", "mumu_sdk_alert_confirm"), null)
                        .show();
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
        if (delegate != null) {
            delegate.alert(param);
        }
    }

    /**
     * mumu_sdk://pay — 支付，转发给 delegate。
     *
     * @return true 表示已由 delegate 处理
     */
    @Override
    public boolean hostPay(PayRequest request, JsPromptResult result) {
        // Without a delegate this returns false, and JsCommandRouter then answers the prompt with
        // the pay error (code -1); when it returns true, the delegate must confirm result itself.
        return delegate != null ? delegate.hostPay(request, result) : false;
    }

    /**
     * JsCommandRouter calls this after it has already confirmed the prompt with success, so the
     * delegate receives no JsPromptResult.
     */
    @Override
    public void goToSettingPage() {
        if (delegate != null) {
            delegate.goToSettingPage();
        }
    }

    /**
     * mumu_sdk://message — 跳转到消息页面。
     */
    @Override
    public void goToMessagePage() {
        if (delegate != null) {
            delegate.goToMessagePage();
        }
    }

    /**
     * mumu_sdk://feedback?fb_entry=xxx — 打开反馈页面。
     */
    @Override
    public void goToFeedbackPage(String param) {
        // param is fb_entry from the URI, or the router's default label when fb_entry is missing.
        if (delegate != null) {
            delegate.goToFeedbackPage(param);
        }
    }

    /**
     * 关闭 WebView 窗口。
     */
    @Override
    public void closeWindow(String... param) {
        if (delegate != null) {
            delegate.closeWindow(param);
        }
    }

    /**
     * 改变导航栏标题。
     */
    @Override
    public void changeNavigationTitle(String... param) {
        if (delegate != null) {
            delegate.changeNavigationTitle(param);
        }
    }

    /**
     * 在系统浏览器中打开链接。
     */
    @Override
    public void openLinkInNativeBrowser(String... param) {
        if (delegate != null) {
            delegate.openLinkInNativeBrowser(param);
        }
    }


}
