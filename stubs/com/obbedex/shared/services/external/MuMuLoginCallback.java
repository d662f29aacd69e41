// Stand-in for the host's optional shared library (com.obbedex.shared): its login callback type.
package com.obbedex.shared.services.external;

public interface MuMuLoginCallback {
    void onEvent(MuMuLoginInfo info);
}
