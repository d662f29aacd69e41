/*
 * Frame that, once its children are inflated, finds the submit button by resource id and sets its
 * text size through ScreenScale with a base of 16.
 */
package com.obbedex.services.login.optimize.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.external.hex.ScreenScale;

/**
 * Holds the submit button "mumu_sdk_input_button" of the newer login pages and scales its text to
 * the screen.
 */
public class MuMuLoadingButtonLayout2 extends FrameLayout {
    public MuMuLoadingButtonLayout2(Context context) {
        super(context);
    }

    public MuMuLoadingButtonLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MuMuLoadingButtonLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        TextView button = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_button"));
        // The lookup waits for onFinishInflate because the children do not exist earlier. A layout
        // without that id is left unchanged.
        if (button != null) {
            ScreenScale.setScaledTextSize(button, 16);
        }
    }
}
