// Stand-in for the host's optional shared library (com.obbedex.shared): its init callback type.
package com.obbedex.shared.services.external;

public interface MuMuInitCallback {
    void onSuccess();

    void onPrivacyResult(boolean agreed);

    void onFailed();
}
