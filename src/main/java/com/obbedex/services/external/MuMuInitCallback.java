/*
 * Listener interface with no state of its own; the game supplies it and the SDK calls into it.
 */
package com.obbedex.services.external;

/**
 * Implemented by the game and passed to init. onPrivacyResult reports the answer to the privacy
 * prompt when one is shown; onSuccess or onFailed ends init.
 */
public interface MuMuInitCallback {
    void onSuccess();

    void onPrivacyResult(boolean agreed);

    void onFailed();
}
