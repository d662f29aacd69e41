/*
 * Binds an old-coupon envelope after showOffer has matched RETENTION_TYPE_OLD_COUPON. The coupon
 * name goes on the first line, and the par value, converted from cents by yuan(), goes into the
 * par-value string.
 */
package com.obbedex.services.view.pay;

import android.content.Context;
import android.util.AttributeSet;

import com.obbedex.services.external.hex.PayRetentionEnvelope;

/**
 * Retention offer of a coupon the account already holds: its name and face value.
 */
public class PayRetentionOldCouponLayout extends RetentionLayout {
    public PayRetentionOldCouponLayout(Context context) {
        super(context, null);
    }

    public PayRetentionOldCouponLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    int getRetentionType() {
        return PayRetentionEnvelope.RETENTION_TYPE_OLD_COUPON;
    }

    @Override
    void bind(PayRetentionEnvelope data) {
        PayRetentionEnvelope.CouponInfo coupon = data.couponInfo;
        // A null couponInfo leaves both lines unchanged, while the layout is still shown.
        if (coupon != null) {
            setLines(coupon.couponName, format("mumu_sdk_coupon_par_value", yuan(coupon.parValue)));
        }
    }
}
