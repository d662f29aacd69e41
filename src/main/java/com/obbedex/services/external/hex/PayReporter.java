/*
 * Sends one analytics event each time the pay password page is left.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import java.util.HashMap;

/**
 * Reports how the pay password page was left.
 */
public class PayReporter {

    /**
     * reason is the page's closeReason: "close" for the close button, "back" for leaving to the
     * previous page, "pay" after a payment was handed on, or null when the page went away
     * otherwise.
     */
    public static void reportClose(Activity activity, String reason) {
        HashMap<String, Object> params = new HashMap<>();
        // Null becomes "unknown", so every event carries a close_reason.
        params.put("close_reason", reason == null ? "unknown" : reason);
        if (activity != null) {
            // Only the activity's simple class name is sent; a null activity leaves page out.
            params.put("page", activity.getClass().getSimpleName());
        }
        Analytics.track("sdk_coin_pay_page_close", params);
    }
}
