/*
 * Builds three TextViews in code inside a RelativeLayout: two fixed-glyph buttons pinned to the
 * start and end edges, and a single-line title centred in the bar. All three begin GONE.
 * setLeftButton, setRightButton and showTitle each set visibility and content together, so a part
 * appears only after its setter runs with show true. Every constructor calls initViews after
 * super, so the children exist before any setter can run.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Title bar of the pay and coupon pages: a back button on the left, a close button on the right
 * and a centred title. It builds its own children; each part stays hidden until it is set.
 */
public class NewTitleBarView extends RelativeLayout {
    private TextView leftButton;
    private TextView rightButton;
    private TextView titleView;

    public NewTitleBarView(Context context) {
        super(context);
        initViews(context);
    }

    public NewTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public NewTitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Start and end rules follow the layout direction, so in a right-to-left locale the back
        // button sits on the right.
        leftButton = createButton(context, "\u2039", RelativeLayout.ALIGN_PARENT_START);
        rightButton = createButton(context, "\u2715", RelativeLayout.ALIGN_PARENT_END);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setSingleLine(true);
        titleView.setVisibility(View.GONE);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // CENTER_IN_PARENT centres the title against the whole bar, not the space between the
        // buttons, and no rule keeps a long title clear of them.
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(titleView, titleParams);
    }

    private TextView createButton(Context context, String label, int alignRule) {
        TextView button = new TextView(context);
        button.setText(label);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        button.setGravity(Gravity.CENTER);
        // 12dp converted to pixels with the display density (e.g. 36 px at density 3.0), applied
        // on the left and right only.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        button.setPadding(padding, 0, padding, 0);
        button.setVisibility(View.GONE);
        // MATCH_PARENT height makes the full bar height tappable; CENTER_VERTICAL together with
        // Gravity.CENTER keeps the glyph in the middle.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(alignRule);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(button, params);
        return button;
    }

    /**
     * Shows or hides the back button; listener runs on a tap.
     */
    public void setLeftButton(boolean show, OnClickListener listener) {
        leftButton.setVisibility(show ? View.VISIBLE : View.GONE);
        // A null listener removes the action, but since setOnClickListener sets clickable, the
        // button still takes taps.
        leftButton.setOnClickListener(listener);
    }

    /**
     * Shows or hides the close button; listener runs on a tap.
     */
    public void setRightButton(boolean show, OnClickListener listener) {
        rightButton.setVisibility(show ? View.VISIBLE : View.GONE);
        rightButton.setOnClickListener(listener);
    }

    public void showTitle(boolean show, String title) {
        // The text is replaced on every call, including calls with show false.
        titleView.setText(title);
        titleView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
