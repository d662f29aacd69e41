/*
 * Enum singleton giving the game one shared OneSDKAPI and OneSDKAPIAdvanced, both created once
 * when INSTANCE is initialized.
 */
package com.brimemex.onesdk.onesdkcore.onesdk;

/**
 * OneSDK 对游戏的入口
 */
public enum OneSDKManagerAPI {
    INSTANCE;

    private final OneSDKAPI oneSDKAPI = new OneSDKAPI();
    private final OneSDKAPIAdvanced oneSDKAPIAdvanced = new OneSDKAPIAdvanced();

    public OneSDKAPI getOneSDKAPI() {
        return oneSDKAPI;
    }

    public OneSDKAPIAdvanced getOneSDKAPIAdvanced() {
        return oneSDKAPIAdvanced;
    }
}
