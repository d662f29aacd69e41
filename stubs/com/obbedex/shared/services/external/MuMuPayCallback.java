// Stand-in for the host's optional shared library (com.obbedex.shared): its pay callback type.
package com.obbedex.shared.services.external;

public interface MuMuPayCallback {
    void onFinished(int code);
}
