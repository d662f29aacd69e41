/*
 * Binds a new-coupon envelope after RetentionLayout.showOffer has matched
 * RETENTION_TYPE_NEW_COUPON. The coupon name goes on the first line, and getDiscountFloat, printed
 * with String.valueOf, goes into the discount string.
 */
package com.obbedex.services.view.pay;

import android.content.Context;
import android.util.AttributeSet;

import com.obbedex.services.external.hex.PayRetentionEnvelope;

/**
 * Retention offer of a newly granted discount coupon: its name and discount.
 */
public class PayRetentionNewCouponLayout extends RetentionLayout {
    public PayRetentionNewCouponLayout(Context context) {
        super(context, null);
    }

    public PayRetentionNewCouponLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    int getRetentionType() {
        return PayRetentionEnvelope.RETENTION_TYPE_NEW_COUPON;
    }

    @Override
    void bind(PayRetentionEnvelope data) {
        PayRetentionEnvelope.CouponInfo coupon = data.couponInfo;
        // With no couponInfo the lines keep their earlier text, yet showOffer still makes the
        // layout visible.
        if (coupon != null) {
            // String.valueOf on a float prints 8.5 as "8.5" and 8 as "8.0".
            setLines(coupon.couponName, format("mumu_sdk_new_coupon_discount_value", String.valueOf(coupon.getDiscountFloat())));
        }
    }
}
