/*
 * Single-method listener; the outcome is read from the MuMuLoginInfo passed to onEvent.
 */
package com.obbedex.services.external;

/**
 * Implemented by the game and passed to login. Code 0 in the info is a successful login, 1 a
 * cancelled one.
 */
public interface MuMuLoginCallback {
    void onEvent(MuMuLoginInfo info);
}
