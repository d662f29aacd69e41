/*
 * Binds a time-limited envelope matched by showOffer to RETENTION_TYPE_TIME. Both lines come from
 * orderInfo: the rebate and the amount still to pay, each converted from cents by yuan() and
 * placed in a string resource.
 */
package com.obbedex.services.view.pay;

import android.content.Context;
import android.util.AttributeSet;

import com.obbedex.services.external.hex.PayRetentionEnvelope;

/**
 * Time-limited retention offer: the amount taken off the order and what is left to pay.
 */
public class PayRetentionTimeLayout extends RetentionLayout {
    public PayRetentionTimeLayout(Context context) {
        super(context, null);
    }

    public PayRetentionTimeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    int getRetentionType() {
        return PayRetentionEnvelope.RETENTION_TYPE_TIME;
    }

    @Override
    void bind(PayRetentionEnvelope data) {
        PayRetentionEnvelope.RetentionOrderInfo order = data.orderInfo;
        if (order != null) {
            // The rebate uses the coupon par-value string and the amount to pay uses the
            // new-coupon par-value string; e.g. rebate 500 and shouldPay 2990 give "5" and "29.9".
            setLines(format("mumu_sdk_coupon_par_value", yuan(order.rebate)),
                    format("mumu_sdk_new_coupon_par_value", yuan(order.shouldPay)));
        }
    }
}
