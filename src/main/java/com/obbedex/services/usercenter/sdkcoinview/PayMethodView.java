/*
 * Pay-method row that stores the method's key for the pay page, can add a promotion badge in its
 * top end corner, and shows the chosen state through setSelected.
 */
package com.obbedex.services.usercenter.sdkcoinview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * One pay method row of the pay page (its icon "mumu_sdk_pay_methods_icon" and name
 * "mumu_sdk_pay_methods_name" come from the layout). It carries the method's key, shows an
 * optional promotion label in its top corner, and is drawn selected while chosen.
 */
public class PayMethodView extends RelativeLayout {
    /**
     * This is set by the owner and is null until setPayMethodKey is called.
     */
    private String payMethodKey;
    private TextView labelView;

    public PayMethodView(Context context) {
        super(context);
    }

    public PayMethodView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PayMethodView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * An empty label hides it.
     */
    public void setLabel(String label) {
        // A null or empty label hides an existing badge. If no badge was ever created, nothing is
        // created.
        if (TextUtils.isEmpty(label)) {
            if (labelView != null) {
                labelView.setVisibility(View.GONE);
            }
            return;
        }
        // The badge is created once, on the first non-empty label, and reused afterwards, so
        // repeated calls never add a second view.
        if (labelView == null) {
            labelView = new TextView(getContext());
            labelView.setTextColor(Color.WHITE);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            // 4 dp is turned into pixels and used both as the side padding and as the corner
            // radius. For example, at density 2.0 this is 8 px.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
            labelView.setPadding(padding, 0, padding, 0);
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xFFFF7A00);
            background.setCornerRadius(padding);
            labelView.setBackground(background);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Together with ALIGN_PARENT_END, this pins the badge to the top end corner, on top of
            // the layout's own children.
            params.addRule(ALIGN_PARENT_TOP);
            params.addRule(ALIGN_PARENT_END);
            addView(labelView, params);
        }
        labelView.setText(label);
        labelView.setVisibility(View.VISIBLE);
    }

    public void setPayMethodKey(String payMethodKey) {
        this.payMethodKey = payMethodKey;
    }

    public String getPayMethodKey() {
        return payMethodKey;
    }

    /**
     * select and reset only flip the selected state, so any visual change comes from selector
     * drawables in the layout.
     */
    public void select() {
        setSelected(true);
    }

    public void reset() {
        setSelected(false);
    }
}
