/*
 * An interface only: the implementing class keeps the shared values, and pages read and write them
 * through these calls.
 */
package com.obbedex.services.login;

import android.app.Activity;
import android.os.Handler;

/**
 * State of one login activity, shared by its login pages (LaunchDispatcher implements it): the
 * login state and cancel flag, the protocol consent given on any page, how many login pages lie
 * behind the first one, and the IO and main handlers the pages post their work to.
 */
public interface LoginCallback {
    /**
     * States are plain ints whose meaning is set by the implementer.
     */
    void setState(int state);

    int getState();

    /**
     * Cancels the login: the game gets a cancel result and the login activity closes.
     */
    void onCancel(Activity activity);

    /**
     * Only a flag; onCancel is the call that actually cancels.
     */
    void setCancelled(boolean cancelled);

    boolean isCancelled();

    boolean isProtocolAccepted();

    void setProtocolAccepted(boolean accepted);

    /**
     * Greater than 0 when the current login page can go back to a page it was opened from.
     */
    int getBackDepth();

    Handler getIOHandler();

    Handler getMainHandler();
}
