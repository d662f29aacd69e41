package com.brimemex.userterm;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.HashMap;

public class UserTermManager {
    
    public static class ChannelInfo {
        /**
         * Gson reads and writes this field under the JSON key "sdkName", whatever the field is
         * named.
         */
        @Expose
        @SerializedName("sdkName")
        private String sdkName;

        public String getSdkName() {
            return sdkName;
        }

        public void setSdkName(String sdkName) {
            this.sdkName = sdkName;
        }
    }
    
    /**
     * The dialog reports the user's choice through this callback; disagree also runs when the
     * dialog is closed without agreeing.
     */
    public interface UserTermCallback {
        void agree();
        void disagree();
    }
    


    private static final String TERM_HTML_VARIANT_1 = 
            "<body>\n" +
            "<!-- 温馨提示2-1 -->\n" +
            "<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;欢迎使用星河游戏服务！<br/>\n" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用我们的服务前，请您审慎阅读《<a href=\"https://terms.example/www/contract.html\" target=\"_blank\"><u>星河游戏用户协议</u></a>》《<a href=\"https://terms.example/www/privacy.html\" target=\"_blank\"><u>星河游戏个人信息保护政策</u></a>》。<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息</b>，如：<br/>\n" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您注册星河游戏账号时，需提交手机号或电子邮箱地址。<br/>\n" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您开启游戏服务前，需提交身份信息以进行实名认证。<br/>\n" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您使用游戏、客服等功能时，我们会收集您相应的个人信息，届时会另行取得您的同意或基于其他合法性基础处理您的个人信息。<br/>\n" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 如您通过斗鱼渠道使用我们的服务，斗鱼SDK所收集的您的个人信息参见<u><a href=\"https://terms.example/www/channelprivacy.html\" target=\"_blank\" t=\"星河渠道方信息收集与分享情况表\">这里</a></u>，并适用《<u><a href=\"https://www.douyu.com/cms/ptgz/202007/31/16102.shtml\" target=\"_blank\" t=\"斗鱼用户注册协议\">斗鱼用户注册协议</a></u>》、《<u><a href=\"https://www.douyu.com/cms/ptgz/202008/06/16154.shtml\" target=\"_blank\" t=\"斗鱼隐私权协议\">斗鱼隐私权协议</a></u>》。<br/>\n" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;点击“同意”即代表您已阅读并同意上述协议及文件。</p>\n" +
            "</body>";

    /**
     * These texts differ from one another only in the paragraph naming the distribution channel
     * and its policy links.
     */
    private static final String TERM_HTML_VARIANT_2 = 
            "<body>\n" +
            "<!-- 温馨提示2-1 -->\n" +
            "<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;欢迎使用星河游戏服务！<br/>\n" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用我们的服务前，请您审慎阅读《<a href=\"https://terms.example/www/contract.html\" target=\"_blank\"><u>星河游戏用户协议</u></a>》《<a href=\"https://terms.example/www/privacy.html\" target=\"_blank\"><u>星河游戏个人信息保护政策</u></a>》。<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息</b>，如：<br/>\n" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您注册星河游戏账号时，需提交手机号或电子邮箱地址。<br/>\n" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您开启游戏服务前，需提交身份信息以进行实名认证。<br/>\n" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您使用游戏、客服等功能时，我们会收集您相应的个人信息，届时会另行取得您的同意或基于其他合法性基础处理您的个人信息。<br/>\n" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 如您通过虎牙渠道使用我们的服务，虎牙联运SDK所收集的您的个人信息参见<u><a href=\"https://terms.example/www/channelprivacy.html\" target=\"_blank\" t=\"星河渠道方信息收集与分享情况表\">这里</a></u>，并适用<u><a href=\"https://hd.huya.com/huyaDIYzt/6811/pc/index.html#diySetTab=1\" target=\"_blank\" t=\"虎牙游戏联运SDK隐私政策\">虎牙游戏联运SDK隐私政策</a></u>。<br/>\n" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;点击“同意”即代表您已阅读并同意上述协议及文件。</p>\n" +
            "</body>";

    private static final String TERM_HTML_VARIANT_3 =
            "<body>\n" +
            "<!-- 温馨提示2-1 -->\n" +
            "<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;欢迎使用星河游戏服务！<br/>\n" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用我们的服务前，请您审慎阅读《<a href=\"https://terms.example/www/contract.html\" target=\"_blank\"><u>星河游戏用户协议</u></a>》《<a href=\"https://terms.example/www/privacy.html\" target=\"_blank\"><u>星河游戏个人信息保护政策</u></a>》。<b>同意个人信息保护政策并不表示政策中列明的所有个人信息均会被一次性收集，在您使用具体业务功能时才会收集您相应的个人信息</b>，如：<br/>\n" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您注册星河游戏账号时，需提交手机号或电子邮箱地址。<br/>\n" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您开启游戏服务前，需提交身份信息以进行实名认证。<br/>\n" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 当您使用游戏、客服等功能时，我们会收集您相应的个人信息，届时会另行取得您的同意或基于其他合法性基础处理您的个人信息。<br/>\n" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;· 如您通过爱奇艺渠道使用我们的服务，爱奇艺SDK所收集的您的个人信息参见<u><a href=\"https://terms.example/www/channelprivacy.html\" target=\"_blank\" t=\"星河渠道方信息收集与分享情况表\">这里</a></u>，并适用<u><a href=\"http://sale.game.iqiyi.com/news-template/?cmsId=10520191028175615700&newsId=18\" target=\"_blank\" t=\"爱奇艺游戏隐私政策\">爱奇艺游戏隐私政策</a></u>。<br/>\n" +
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;点击“同意”即代表您已阅读并同意上述协议及文件。</p>\n" +
            "</body>";
    /**
     * Keys must match the channel name exactly, including the prefix, for a lookup to succeed.
     */
    private static HashMap<String, String> channelIdMap = new HashMap<>();
    private boolean enabled = true;
    private boolean needDialog = false;
    private boolean cancelable = true;
    private Dialog dialog;
    private UserTermCallback callback;
    private int agreementType;
    private boolean dismissedByCode;
    private String channelName;
    /**
     * Static, so the agreement state is shared by every user of the class, not held per dialog.
     */
    private static boolean agreed;

    static {
        channelIdMap.put("OneSDK渠道_360", "3");
        channelIdMap.put("OneSDK渠道_小米", "6");
        channelIdMap.put("OneSDK渠道_老虎", "9");
        channelIdMap.put("OneSDK渠道_酷派", "44");
        channelIdMap.put("OneSDK渠道_52tt", "78");
        channelIdMap.put("OneSDK渠道_斗鱼", "126");
        channelIdMap.put("OneSDK渠道_虎牙", "166");
        channelIdMap.put("OneSDK渠道_哔哩哔哩", "123");
        channelIdMap.put("OneSDK渠道_爱奇艺", "29");
        channelIdMap.put("OneSDK渠道_游戏fan(聚合)", "154");
        channelIdMap.put("OneSDK渠道_4399", "23");
        channelIdMap.put("OneSDK渠道_oppo", "8");
        channelIdMap.put("OneSDK渠道_金立", "43");
    }

    /**
     * The singleton is created on first access to the holder, and class initialisation makes that
     * creation thread-safe.
     */
    private static class InstanceHolder {
        private static final UserTermManager INSTANCE = new UserTermManager();
    }
    
    /**
     * 弹出用户协议确认弹窗
     */
    private void showUserTermDialog(final Context activity) {
        try {
            if (dialog != null && dialog.isShowing()) {
                // Marks this dismissal as programmatic so the dismiss listener does not report it
                // as a refusal; the listener clears the flag again.
                dismissedByCode = true;
                if (!isContextValid("UserTerm", activity)) {
                    Log.d("UserTerm", "showUserTermDialog dismiss context not invalid!!!");
                    return;
                } else {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Layout, views and style are looked up by resource name, so these names must exist in the
        // app's resources. A missing id leaves a null view and fails at its first use.
        View dialogView = LayoutInflater.from(activity).inflate(getResourceId(activity, "lib_function_sdk_user_term", "layout"), null);
        Button disagreeButton = (Button) dialogView.findViewById(getResourceId(activity, "lib_tip_serveTerms_disagreeButton", "id"));
        Button agreeButton = (Button) dialogView.findViewById(getResourceId(activity, "lib_tip_serveTerms_agreeButton", "id"));
        TextView bodyText = (TextView) dialogView.findViewById(getResourceId(activity, "lib_tip_textview", "id"));
        TextView titleText = (TextView) dialogView.findViewById(getResourceId(activity, "lib_tip_title_text", "id"));
        // Sized in dp rather than sp, so the body text does not follow the system font scale.
        bodyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        bindContent(bodyText);
        initDialogListeners(agreeButton, disagreeButton, bodyText, titleText, dialog, activity);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Fires for every dismissal, including the back key, since only outside touches
                // are disabled. It reports a refusal only when the user has not agreed and the
                // code did not close the dialog itself.
                if (!agreed && !dismissedByCode) {
                    notifyDisagree();
                }
                // Reset on every dismissal so the flag covers only the one programmatic dismiss it
                // was set for.
                dismissedByCode = false;
            }
        });
        // Checked again before showing. If the context is no longer valid, the new dialog stays in
        // the field but is never shown.
        if (!isContextValid("UserTerm", activity)) {
            Log.d("UserTerm", "showUserTermDialog show context not invalid!!!");
        } else {
            dialog.show();
            
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            if (window != null) {
                lp.copyFrom(window.getAttributes());
                // Cancelable dialogs are 540dp wide at full height; otherwise they are full width
                // and 540dp tall.
                if (cancelable) {
                    lp.width = dpToPx(activity, 540);
                    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                } else {
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = dpToPx(activity, 540);
                }
                window.setAttributes(lp);
                // 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN, which hides the status bar
                // while the dialog is shown.
                window.setFlags(1024, 1024);
                window.setWindowAnimations(getResourceId(activity, "LibTipDialog_EnterAnimationDialog", "style"));
            }
        }
    }
    
    /**
     * 通知用户不同意
     */
    private void notifyDisagree() {
        // Clears the static agreement and stops any pending prompt before the callback runs, so
        // the callback sees the refused state.
        agreed = false;
        needDialog = false;
        if (callback != null) {
            callback.disagree();
        }
    }

    private UserTermManager() {}
}
