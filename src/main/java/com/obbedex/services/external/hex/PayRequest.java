/*
 * Wraps the URI of a web pay command and turns its query parameters into one call that opens the
 * pay page.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.net.Uri;

import com.obbedex.services.activity.LaunchDispatcher;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.lifecycle.ILifecycleStartActivity;

/**
 * A pay command from a web page (mumu_sdk://pay?...), handed to the page's host. The order
 * parameters are the query parameters of uri, under the names of Const.PayArgs.
 */
public class PayRequest {
    /**
     * Kept as given; every parameter is read from it again at launch.
     */
    public final Uri uri;

    public PayRequest(Uri uri) {
        this.uri = uri;
    }

    /**
     * Opens the pay page for this order. The order goes as "from_web", so its outcome comes back
     * to the page's onActivityResult (request code 1, "app_order_id" and "PayResult") instead of
     * the game's onPay.
     */
    public void launch(ILifecycleStartActivity page, Context context) {
        // Missing string parameters reach the pay page as null. The three int ones fall back
        // through intParameter: pay type to NEW_CONSUME and both coin counts to 0.
        LaunchDispatcher.launchPayFragment(page, context, uri.getQueryParameter(Const.PayArgs.APP_ORDER_ID),
                uri.getQueryParameter(Const.PayArgs.PRODUCT_ID), uri.getQueryParameter(Const.PayArgs.PRODUCT_NAME),
                uri.getQueryParameter(Const.PayArgs.PRICE), uri.getQueryParameter(Const.PayArgs.CALLBACK_URL), "from_web",
                uri.getQueryParameter(Const.PayArgs.SERVER_ID), uri.getQueryParameter(Const.PayArgs.ROLE_ID),
                intParameter(Const.PayArgs.PAY_TYPE, Const.PayType.NEW_CONSUME), intParameter(Const.PayArgs.PAY_COIN, 0),
                intParameter(Const.PayArgs.FREE_COIN, 0), uri.getQueryParameter(Const.PayArgs.COIN_BALANCE),
                uri.getQueryParameter(Const.PayArgs.CUSTOM_RECHARGE_AMOUNT), null);
    }

    private int intParameter(String name, int defaultValue) {
        try {
            // Integer.parseInt throws NumberFormatException for null as well as for a non-number,
            // so a missing parameter and "abc" both return defaultValue.
            return Integer.parseInt(uri.getQueryParameter(name));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
