// Stand-in for the pay plugin's result callback (com.netease.mpay.plugin), which the host app
// loads at run time.
package com.netease.mpay.plugin;

public interface Callback {
    void invoke(int errorCode, String data);
}
