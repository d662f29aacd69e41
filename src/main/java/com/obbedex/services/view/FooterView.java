/*
 * Centred text link that stays hidden until setActionClickListener gives it a label and a tap
 * action.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Footer link of a user-centre page, e.g. "change the password with an SMS code instead". It is
 * hidden until an action is set.
 */
public class FooterView extends TextView {
    public FooterView(Context context) {
        super(context);
        init();
    }

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        // It starts GONE, so a page that never sets an action shows no footer and takes no space.
        setVisibility(GONE);
    }

    /**
     * Shows the link with text textRes; a tap runs listener.
     */
    public void setActionClickListener(OnClickListener listener, int textRes) {
        // textRes is a string resource id, and it replaces any earlier label. A second call also
        // replaces the earlier listener.
        setText(textRes);
        setOnClickListener(listener);
        setVisibility(VISIBLE);
    }
}
