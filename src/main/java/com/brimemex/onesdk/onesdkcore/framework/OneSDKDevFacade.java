/*
 * Enum singleton that reads appId from OneSDKCore2 on each call and keeps no copy.
 */
package com.brimemex.onesdk.onesdkcore.framework;

/**
 * 初始化后的应用信息，未初始化时 appId 为 0
 */
enum OneSDKDevFacade {
    INSTANCE;

    int getAppId() {
        return OneSDKCore2.getInstance().getAppId();
    }
}
