/*
 * Indeterminate progress spinner that callers show with startLoading and hide with stopLoading.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Spinner shown while a page or request loads.
 */
public class LoadingView extends ProgressBar {
    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startLoading() {
        // The indeterminate mode is set again on each start, so the spinner animates without
        // progress values.
        setIndeterminate(true);
        setVisibility(View.VISIBLE);
    }

    public void stopLoading() {
        // GONE rather than INVISIBLE, so the stopped spinner takes no layout space.
        setVisibility(View.GONE);
    }
}
