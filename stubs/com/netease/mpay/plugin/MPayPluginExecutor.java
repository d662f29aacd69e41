// Stand-in for the pay plugin's executor type (com.netease.mpay.plugin). The host app registers
// an implementation through MPayBridge.registerExecutor; none is registered here, so the SDK's pay
// handlers take their own route.
package com.netease.mpay.plugin;

public interface MPayPluginExecutor {
    Action getAction();

    boolean isSupport();

    void execute(String json, Callback callback);
}
