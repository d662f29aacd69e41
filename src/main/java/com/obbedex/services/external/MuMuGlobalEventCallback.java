/*
 * Listener interface only: onLogout takes one of the codes listed above, and isShowingSdkUI
 * reports a state rather than answering a query.
 */
package com.obbedex.services.external;

/**
 * Implemented by the game to hear SDK-wide events. onLogout codes: 201 game logout, 202
 * anti-addiction warning, 203 switch account, 204 user-centre logout, 205 token invalid.
 * isShowingSdkUI tells whether an SDK screen is in front.
 */
public interface MuMuGlobalEventCallback {
    void onLogout(int code);

    void isShowingSdkUI(boolean isShowing);
}
