/*
 * Floating-ball tip bubble made entirely in code. initViews builds a row holding the TriangleView
 * arrow and a rounded body, which holds the tip text and a close mark. isArrowOnLeft decides the
 * arrow's side and TriangleView mode. Taps on the text and on the close mark go to the
 * TipClickListener. setBubbleType paints the body and the arrow the same colour so they look like
 * one shape.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tip bubble shown to the right of the floating ball, its arrow pointing left at the ball. It
 * builds its own children: arrow, tip text (tap opens the tip) and a close mark. The bubble type
 * picks the colour: 0 plain, any other value highlighted.
 */
public class MuMuBallTipsViewRight extends LinearLayout {

    public interface TipClickListener {
        void onCloseClick();

        void onTipClick();
    }

    private static final int COLOR_PLAIN = 0xE0000000;
    private static final int COLOR_HIGHLIGHT = 0xE0FF7A00;

    private TriangleView arrowView;
    private TextView tipsView;
    private TextView closeView;
    private GradientDrawable background;
    /**
     * This may be null. The click handlers check it, so taps before setClickListener are ignored.
     */
    private TipClickListener clickListener;

    public MuMuBallTipsViewRight(Context context) {
        super(context);
        initViews(context);
    }

    public MuMuBallTipsViewRight(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MuMuBallTipsViewRight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * True when the arrow is on the bubble's left, pointing at a ball on the left.
     */
    protected boolean isArrowOnLeft() {
        return true;
    }

    private void initViews(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // This padding is reused: full on the body's sides, half on its top and bottom, and as the
        // close mark's start gap.
        int padding = dp(8);

        arrowView = new TriangleView(context);
        // Mode 0 is used when the arrow sits on the left and mode 1 otherwise, matching the child
        // order set below.
        arrowView.setMode(isArrowOnLeft() ? 0 : 1);
        // The arrow is 6 dp wide and 12 dp tall, centred against the body by the row's vertical
        // gravity.
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(dp(6), dp(12));

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(HORIZONTAL);
        body.setGravity(Gravity.CENTER_VERTICAL);
        body.setPadding(padding, padding / 2, padding, padding / 2);
        // The drawable is kept in a field so setBubbleType can recolour it later without
        // rebuilding the body.
        background = new GradientDrawable();
        background.setCornerRadius(dp(4));
        body.setBackground(background);

        tipsView = new TextView(context);
        tipsView.setTextColor(Color.WHITE);
        tipsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tipsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onTipClick();
                }
            }
        });
        body.addView(tipsView);

        closeView = new TextView(context);
        closeView.setText("\u2715");
        closeView.setTextColor(Color.WHITE);
        closeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        closeView.setPadding(padding, 0, 0, 0);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onCloseClick();
                }
            }
        });
        body.addView(closeView);

        // The child order follows isArrowOnLeft, so the arrow always sits on the side facing the
        // ball.
        if (isArrowOnLeft()) {
            addView(arrowView, arrowParams);
            addView(body);
        } else {
            addView(body);
            addView(arrowView, arrowParams);
        }
        // The plain colour is applied at once so the body and arrow match before any setBubbleType
        // call.
        setBubbleType(0);
    }

    /**
     * Converts dp to whole pixels by truncation. For example, 8 dp at density 1.5 gives 12 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setTips(String tips) {
        tipsView.setText(tips);
    }

    public void setBubbleType(int bubbleType) {
        // Only 0 gives the plain colour. Any other value, negative ones included, gives the
        // highlight colour.
        int color = bubbleType == 0 ? COLOR_PLAIN : COLOR_HIGHLIGHT;
        background.setColor(color);
        arrowView.setColor(color);
    }

    public void setClickListener(TipClickListener listener) {
        this.clickListener = listener;
    }
}
