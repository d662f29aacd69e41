/*
 * Static helpers for the pay screens. They format cents and dates, turn a PaymentSession into the
 * PayParams sent to a channel or into the PayParam that PayDummyActivity uses, convert that
 * PayParam back to PayParams, and record cancelled or unfinished payments to analytics. In both
 * builders, gift cards go only with pay mode 3 and a coupon only when payType is not 2. Every
 * PayParams built here also carries the same QR size, both as JSON and as picSize.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.activity.PayDummyActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 金额、日期格式化，以及支付参数的组装与支付埋点。
 */
public class MoneyFormatter {

    /**
     * 支付 SDK 自绘二维码的边长，单位：像素
     */
    private static final int QR_SIZE = 400;

    /**
     * 分转元，去掉末尾的 0：1234 为 "12.34"，1050 为 "10.5"，1000 为 "10"。
     */
    public static String formatMoney(int cents) {
        // valueOf(cents, 2) sets scale 2, so 1234 becomes exactly 12.34. toPlainString prints "10"
        // for 1000, where stripTrailingZeros alone would give the 1E+1 form. A negative value such
        // as -5 gives "-0.05".
        return BigDecimal.valueOf(cents, 2).stripTrailingZeros().toPlainString();
    }

    /**
     * 毫秒时间戳转为 "yyyy-MM-dd"。
     */
    public static String formatTime(long timeMillis) {
        // A new SimpleDateFormat on each call keeps this usable from any thread. The date follows
        // the device's default time zone, and the CHINA locale only affects the symbols.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(timeMillis));
    }

    /**
     * 选中的礼品卡：[{"card_id":…, "rebate":…}]，没有选中时为 null。
     */
    public static JSONArray buildGiftCardArray(PaymentSession session) {
        GiftCardListData summary = session != null ? session.getGiftCardSummary() : null;
        ArrayList<CardRebate> rebates = summary != null ? summary.getGiftCardDataList() : null;
        // Null and empty lists both return null, so the giftCards field is left unset rather than
        // sent as an empty array.
        if (rebates == null || rebates.isEmpty()) {
            return null;
        }
        JSONArray array = new JSONArray();
        try {
            for (CardRebate rebate : rebates) {
                JSONObject card = new JSONObject();
                card.put("card_id", rebate.getCardId());
                card.put("rebate", rebate.getCardRebateInt());
                array.put(card);
            }
        } catch (JSONException e) {
            // Any JSON error drops the whole array rather than sending a partial card list.
            Logger.error(e);
            return null;
        }
        return array;
    }

    /**
     * payType 1 is a game order, 2 a purchase of SDK coins; the pay mode of the session decides
     * whether gift cards or a coupon go with the order.
     */
    public static PayParams buildPayParams(int payType, PayChannel channel, PaymentSession session) {
        PayParams params = new PayParams();
        // session must not be null here, unlike in buildGiftCardArray. A null order info leaves
        // the server, role, extra, notify URL and product type unset.
        PaymentSession.PayOrderInfo info = session.getOrderInfo();
        if (info != null) {
            params.serverId = info.serverId;
            params.roleId = info.roleId;
            params.extra = info.customData;
            params.notifyUrl = info.callbackUrl;
            params.productType = info.goodsType;
        }
        // reserved carries payType as text; for example, "1" for a game order.
        params.reserved = String.valueOf(payType);
        if (session.getPayMode() == 3) {
            params.giftCards = buildGiftCardArray(session);
            // true only when at least one card was selected and the session reports enough coins.
            params.giftCardPay = params.giftCards != null && session.isCoinSufficient();
        }
        if (payType != 2 && session.hasCoupon()) {
            // A one-element array holding the selected coupon's id. Coin purchases (payType 2)
            // never carry a coupon.
            params.coupons = new JSONArray().put(session.getSelectedCoupon().getCouponId());
        }
        params.extraJson = qrSizeJson();
        params.picSize = QR_SIZE;
        return params;
    }

    /**
     * The order as PayDummyActivity pays it: it hands extraInfo and notifyUrl to the pay call as
     * product id and product name. The result*Key fields are left to the caller.
     */
    public static PayDummyActivity.PayParam buildPayParam(int payType, PayChannel channel, PaymentSession session) {
        PayDummyActivity.PayParam param = new PayDummyActivity.PayParam();
        PaymentSession.PayOrderInfo info = session.getOrderInfo();
        param.channel = channel;
        param.appId = AccountManager.getInstance().getAppId();
        param.payType = payType;
        // platformType carries the session's pay mode, which is 3 when gift cards apply.
        param.platformType = session.getPayMode();
        if (info != null) {
            param.orderId = info.merchantOrderId;
            param.amount = info.price;
            param.extraInfo = info.productId;
            param.notifyUrl = info.productName;
            param.productName = info.productName;
            param.serverId = info.serverId;
            param.roleId = info.roleId;
            param.merchantId = info.customData;
        }
        if (session.getPayMode() == 3) {
            // The whole gift card summary goes along, and toPayParams rebuilds the card array from
            // it.
            param.productInfo = session.getGiftCardSummary();
        }
        if (payType != 2 && session.hasCoupon()) {
            // For a coupon order, resultCode carries the coupon's deduct price.
            param.resultCode = session.getSelectedCoupon().getDeductPrice();
        }
        return param;
    }

    public static PayParams toPayParams(PayDummyActivity.PayParam param) {
        PayParams params = new PayParams();
        params.serverId = param.serverId;
        params.roleId = param.roleId;
        params.extra = param.merchantId;
        params.reserved = String.valueOf(param.payType);
        // Cards are sent only when the summary exists and lists at least one card; otherwise
        // giftCards and giftCardPay stay unset.
        if (param.productInfo != null && param.productInfo.getGiftCardDataList() != null
                && !param.productInfo.getGiftCardDataList().isEmpty()) {
            JSONArray array = new JSONArray();
            try {
                for (CardRebate rebate : param.productInfo.getGiftCardDataList()) {
                    array.put(new JSONObject().put("card_id", rebate.getCardId())
                            .put("rebate", rebate.getCardRebateInt()));
                }
            } catch (JSONException e) {
                // Only logged. The cards added before the error are still sent.
                Logger.error(e);
            }
            params.giftCards = array;
            // The cards alone pay the order when their total rebate in cents reaches the price. An
            // amount of "12.34" gives 1234, so a rebate of 1234 or more sets this. An unparsable
            // amount gives 0, which any non-negative rebate reaches.
            params.giftCardPay = param.productInfo.getTotalRebateInt() >= toCents(param.amount);
        }
        params.extraJson = qrSizeJson();
        params.picSize = QR_SIZE;
        return params;
    }

    /**
     * 用户取消支付。
     */
    public static void onPayCanceled(Activity activity, int payType, PaymentSession session) {
        Analytics.track("pay_cancel", orderParams(payType, session));
    }

    /**
     * 支付未成功时记录本次支付。
     */
    public static void trackPayment(Activity activity, int payType, PaymentSession session) {
        Analytics.track("pay_unfinished", orderParams(payType, session));
    }

    /**
     * Shared event properties: pay_type always, the order id, product id and price when order info
     * exists, and the pay method label when a session exists. A null session is allowed here.
     */
    private static HashMap<String, Object> orderParams(int payType, PaymentSession session) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pay_type", payType);
        PaymentSession.PayOrderInfo info = session != null ? session.getOrderInfo() : null;
        if (info != null) {
            params.put("payment_order_id", info.merchantOrderId);
            params.put("productid", info.productId);
            params.put("price", info.price);
        }
        if (session != null) {
            params.put("pay_method", session.getPayMethodLabel());
        }
        return params;
    }

    /**
     * Returns a JSON text with width and height both set to QR_SIZE, or null on a JSON error.
     */
    private static String qrSizeJson() {
        try {
            return new JSONObject().put("width", QR_SIZE).put("height", QR_SIZE).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    private static int toCents(String yuan) {
        try {
            // movePointRight(2) turns yuan into cents, so "9.9" gives 990. intValue drops any
            // fraction of a cent, so "0.005" gives 0. A null or unparsable amount is caught and
            // gives 0.
            return new BigDecimal(yuan).movePointRight(2).intValue();
        } catch (Exception e) {
            return 0;
        }
    }
}
