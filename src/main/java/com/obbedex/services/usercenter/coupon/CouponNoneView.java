/*
 * A tappable "no coupon" option: a tap anywhere on the view calls the registered
 * OnNoneClickListener, and setSelect switches the label between two looks, each made of a
 * background drawable and a text colour.
 */
package com.obbedex.services.usercenter.coupon;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceIds;

public class CouponNoneView extends FrameLayout {

    private OnNoneClickListener listener;
    private TextView textView;

    public CouponNoneView(@NonNull Context context) {
        this(context, null);
    }

    public CouponNoneView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CouponNoneView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, ResourceIds.getResourceId("layout", "mumu_sdk_coupon_item_none"), this);
        textView = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_coupon_item_none"));

        // The listener sits on the whole view rather than the label, and a tap does nothing until
        // a listener is set.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNoneSelected();
                }
            }
        });
    }

    /**
     * Returns this for chaining; a new listener replaces the previous one.
     */
    public CouponNoneView setOnNoneClickListener(OnNoneClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Each branch sets both the text colour and the background, so repeated calls switch fully
     * between the two looks without leaving either one half applied.
     */
    public void setSelect(boolean selected) {
        if (selected) {
            textView.setTextColor(getResources().getColor(ResourceIds.getResourceId("color", "mumu_sdk_coupon_none_text")));
            textView.setBackgroundResource(ResourceIds.getResourceId("drawable", "mumu_sdk_coupon_none_bg"));
        } else {
            textView.setBackgroundResource(ResourceIds.getResourceId("drawable", "mumu_sdk_coupon_none_select_bg"));
            textView.setTextColor(Color.WHITE);
        }
    }

    public interface OnNoneClickListener {
        void onNoneSelected();
    }
}
