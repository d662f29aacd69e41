/*
 * Two-method listener, one method for each answer of the exit dialog.
 */
package com.obbedex.services.external;

/**
 * Implemented by the game and passed to quit: the answer to the exit dialog.
 */
public interface MuMuQuitCallback {
    void onConfirm();

    void onCancel();
}
