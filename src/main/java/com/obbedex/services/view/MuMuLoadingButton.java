/*
 * startLoading saves the current label and appends an ellipsis, stopLoading restores the saved
 * label, and performClick refuses clicks in between. The loading flag makes both calls safe to
 * repeat: a second startLoading neither re-saves the already suffixed text nor adds a second
 * ellipsis.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Submit button with a loading state. While loading, its label ends in "…" and clicks are
 * ignored, so a request cannot be sent twice.
 */
public class MuMuLoadingButton extends Button {
    private boolean loading = false;
    /**
     * Label saved by startLoading; stopLoading puts it back, so any setText made while loading is
     * replaced.
     */
    private CharSequence label;

    public MuMuLoadingButton(Context context) {
        super(context);
    }

    public MuMuLoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MuMuLoadingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startLoading() {
        if (!loading) {
            loading = true;
            label = getText();
            setText(label + "…");
        }
    }

    public void stopLoading() {
        if (loading) {
            loading = false;
            setText(label);
        }
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean performClick() {
        if (loading) {
            // Returning false tells the caller that no click listener ran.
            return false;
        }
        return super.performClick();
    }
}
