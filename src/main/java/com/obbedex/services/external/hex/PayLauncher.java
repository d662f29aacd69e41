/*
 * Collects the fields of a payment session into a single pay-check request and hands it to the API
 * client, which reports back through the given callback. A missing order id or pay method is sent
 * as an empty string, and a missing price as zero. Coupon and gift-card extras are filled only for
 * the matching pay mode.
 */
package com.obbedex.services.external.hex;

import org.json.JSONArray;

/**
 * 启动支付
 *
 */

public class PayLauncher {

    public static void launchPay(PaymentSession paymentSession, int pay_type, Callback2<PayRetentionEnvelope> callback2) {
        if (paymentSession != null) {
            paymentSession.clearPendingFlag();

            PaymentSession.PayOrderInfo payOrderInfo = paymentSession.getOrderInfo();
            int payMode = paymentSession.getPayMode();

            String orderId = null;
            int price = 0;
            if (payOrderInfo != null) {
                orderId = payOrderInfo.merchantOrderIdCopy;
                price = payOrderInfo.amountInCent;
            }
            if (orderId == null) {
                orderId = "";
            }

            String payMethodCode = paymentSession.getPayMethodLabel();
            if (payMethodCode == null) {
                payMethodCode = "";
            }

            // Only one of couponCode and provider_id is filled, depending on payMode. Any other
            // mode sends both as empty strings.
            String couponCode = "";
            String provider_id = "";
            //payMode: 0:优惠券 ; 3:现金礼品卡
            if (payMode == 0) {
                CouponResponse.OrderInfo selectedCoupon = paymentSession.getSelectedCoupon();
                if (selectedCoupon != null) {
                    couponCode = selectedCoupon.getCouponId();
                }

            } else if (payMode == 3) {
                // For mode 3, the gift cards are sent as the JSON array's string form in the
                // provider_id slot. A null array leaves the slot empty.
                JSONArray giftCards = MoneyFormatter.buildGiftCardArray(paymentSession);
                if (giftCards != null) {
                    provider_id = giftCards.toString();
                }
            }
            ApiClient.getInstance().submitPayCheck(orderId, couponCode, price, pay_type, payMethodCode, provider_id, callback2);
        } else if (callback2 != null) {
            callback2.onException(new Exception("payData is null"));
        }
    }
}
