// Stand-in for the host's optional shared library (com.obbedex.shared): its global event callback
// type.
package com.obbedex.shared.services.external;

public interface MuMuGlobalEventCallback {
    void onLogout(int code);

    void isShowingSdkUI(boolean isShowing);
}
