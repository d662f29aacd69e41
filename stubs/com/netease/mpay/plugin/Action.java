// Stand-in for the pay plugin's action type (com.netease.mpay.plugin), which the host app loads
// at run time. Only the pay action is used.
package com.netease.mpay.plugin;

public enum Action {
    PAY
}
