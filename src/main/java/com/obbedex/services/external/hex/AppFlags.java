/*
 * Reads on/off switches for the login and web screens from the client feature map that MuMuApiImpl
 * holds. Every public getter goes through isOn with its own key constant. Nothing is cached, so
 * each call reads the map again, and a value changed later through the API shows on the next call.
 */
package com.obbedex.services.external.hex;

import com.obbedex.services.core.MuMuApiImpl;

import java.util.Map;

/**
 * Feature switches of the login and web screens. The game sets them through
 * MuMuApi.setClientFeature(key, value); only the value "1" turns a switch on, and an unset key
 * leaves it off.
 */
public class AppFlags {
    public static final String HIDE_CLOSE_BUTTON = "hide_close_button";
    public static final String SINGLE_LOGIN_MODE = "single_login_mode";
    public static final String DISABLE_ID_REGISTER = "disable_id_register";
    public static final String HIDE_SWITCH_ACCOUNT = "hide_switch_account";
    public static final String H5_MODE = "h5_mode";
    public static final String DESTROY_WEBVIEW = "destroy_webview";
    public static final String DISABLE_WEBVIEW_REUSE = "disable_webview_reuse";

    /**
     * True only when the map exists and holds exactly the string "1" for key. A null map, a
     * missing key, "0", "true" or " 1" all read as off.
     */
    private static boolean isOn(String key) {
        Map<String, String> features = MuMuApiImpl.getInstance().clientFeature();
        return features != null && "1".equals(features.get(key));
    }

    /** 登录相关页面隐藏关闭按钮 */
    public static boolean shouldHideCloseButton() {
        return isOn(HIDE_CLOSE_BUTTON);
    }

    /** 只允许手机验证码登录：不显示关闭按钮，也不回到其他登录方式 */
    public static boolean isSingleLoginMode() {
        return isOn(SINGLE_LOGIN_MODE);
    }

    public static boolean isIdRegisterDisabled() {
        return isOn(DISABLE_ID_REGISTER);
    }

    public static boolean isSwitchAccountHidden() {
        return isOn(HIDE_SWITCH_ACCOUNT);
    }

    /** 悬浮球打开的页面走 H5LaunchActivity，而不是叠在游戏上的页面栈 */
    public static boolean isH5Mode() {
        return isOn(H5_MODE);
    }

    public static boolean shouldDestroyWebView() {
        return isOn(DESTROY_WEBVIEW);
    }

    public static boolean isWebViewReuseDisabled() {
        return isOn(DISABLE_WEBVIEW_REUSE);
    }
}
