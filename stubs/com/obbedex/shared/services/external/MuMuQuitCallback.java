// Stand-in for the host's optional shared library (com.obbedex.shared): its quit callback type.
package com.obbedex.shared.services.external;

public interface MuMuQuitCallback {
    void onConfirm();

    void onCancel();
}
