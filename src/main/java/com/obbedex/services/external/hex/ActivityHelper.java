/*
 * Holds one static helper that sets the soft-input mode of a support FragmentActivity's window,
 * combining the resize and hidden-state flags in a single call; it keeps no state.
 */
package com.obbedex.services.external.hex;

import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

/**
 * Window set-up for pages with text input inside a web page: the page is resized above the soft
 * keyboard instead of being covered by it, and the keyboard stays hidden until a field is tapped.
 */
public class ActivityHelper {

    public static void configure(FragmentActivity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
}
