/*
 * A TextView whose setOptionAction sets its horizontal alignment and binds or clears its click
 * action in one call. OptionCallback is the argument-free action run on a tap.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Option link under the login form ("other ways to log in", "register", "skip"). A standalone
 * option is centred in its row; two options sit side by side.
 */
public class MuMuSdkLoginOptionTv extends TextView {

    public interface OptionCallback {
        void onClick();
    }

    public MuMuSdkLoginOptionTv(Context context) {
        super(context);
    }

    public MuMuSdkLoginOptionTv(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MuMuSdkLoginOptionTv(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A null callback leaves the option without an action.
     */
    public void setOptionAction(boolean standalone, final OptionCallback callback) {
        // CENTER_HORIZONTAL when standalone and START otherwise, always combined with
        // CENTER_VERTICAL.
        setGravity((standalone ? Gravity.CENTER_HORIZONTAL : Gravity.START) | Gravity.CENTER_VERTICAL);
        if (callback == null) {
            setOnClickListener(null);
            // setOnClickListener makes a view clickable even for a null listener, so clickable
            // must be turned off after it; the else branch relies on that same call to turn
            // clicking on.
            setClickable(false);
        } else {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onClick();
                }
            });
        }
    }
}
