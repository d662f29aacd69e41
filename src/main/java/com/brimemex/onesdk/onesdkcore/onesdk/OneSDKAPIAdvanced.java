/*
 * Facade for optional channel functions, reached through OneSDKManagerAPI; it checks support and
 * calls functions by name on the OneSDKCore2 singleton.
 */
package com.brimemex.onesdk.onesdkcore.onesdk;

import com.brimemex.onesdk.onesdkcore.framework.OneSDKCore2;
import com.brimemex.onesdk.onesdkcore.openonesdk.IOneSDKListener;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKParam;

/**
 * 渠道扩展功能
 */
public final class OneSDKAPIAdvanced {

    OneSDKAPIAdvanced() {
    }

    public boolean onesdkIsCommonFunctionSupported(String functionName) {
        return OneSDKCore2.getInstance().isCommonFunctionSupported(functionName);
    }

    /**
     * 渠道不支持该功能时不回调
     */
    public void onesdkCommonCallFunction(String functionName, OneSDKParam oneSDKParam, IOneSDKListener... listeners) {
        // Listeners may be none, one or several; they are forwarded as one array.
        OneSDKCore2.getInstance().callCommonFunction(functionName, oneSDKParam, listeners);
    }
}
