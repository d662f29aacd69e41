/*
 * Shared constants for the SDK: launch and pay type codes, payment argument keys, bundle parameter
 * keys and payment method labels. PayChannel is the local list of payment channels, and each value
 * builds a display name and a title from those labels. toLocalChannel and toSDKChannel convert
 * between PayChannel and the external PayChannel enum one value at a time, so a channel converted
 * out and back returns unchanged. UNKNOWN has no external counterpart.
 */
package com.obbedex.services.core;

public class Const {

    /**
     * Integer codes for launch kinds; INVALID (-1) lies outside the range 1 to 7 used by the other
     * kinds.
     */
    public static class LaunchType {
        public final static int INVALID = -1;
        public final static int LOGIN = 1;
        public final static int PAY = 2;
        public final static int USER_CENTER = 3;
        public final static int QUIT = 4;
        public final static int SETTING = 5;
        public final static int MESSAGE = 6;
        public final static int PRIVACY = 7;
    }


    /**
     * Pay mode codes; BaseFragment.getPayType returns NEW_CONSUME when it cannot reach its
     * activity.
     */
    public static class PayType {
        public final static int OLD_CONSUME = 0;

        public final static int NEW_CONSUME = 1;

        //SDK代币充值
        public final static int CHARGE_SDK_COIN = 2;
    }

    public static class PayArgs {

        public static final String APP_ORDER_ID = "app_order_id";
        public static final String CALLBACK_URL = "callback_url";
        public static final String COIN_BALANCE = "coin_balance";
        public static final String PRICE = "price";
        public static final String PAY_TYPE = "pay_type";
        public static final String CUSTOM_DATA = "custom_data";
        public static final String CUSTOM_OTHER_DATA = "custom_other_data";
        public static final String PRODUCT_ID = "product_id";
        public static final String PAY_COIN = "pay_coin";
        public static final String FREE_COIN = "free_coin";
        public static final String ROLE_ID = "role_id";
        public static final String PRODUCT_NAME = "product_name";
        public static final String SERVER_ID = "server_id";
        public static final String PAY_RESULT_TITLE = "pay_result_title";
        public static final String PAY_RESULT_CONTENT = "pay_result_content";
        public static final String PAY_GOODS_TYPE = "goods_type";

        public static final String CUSTOM_RECHARGE_AMOUNT = "custom_recharge_amount";

    }

    /**
     * Labels used by PayChannel.getName and getTitle; PAY_METHOD_UNKNOWN is the fallback for any
     * channel without a label of its own.
     */
    public static final String PAY_METHOD_ALIPAY = "支付宝";
    public static final String PAY_METHOD_WECHAT = "微信";
    public static final String PAY_METHOD_ALIPAY_QRCODE = "支付宝扫码";
    public static final String PAY_METHOD_WECHAT_QRCODE = "微信扫码";

    public static final String PAY_METHOD_UNKNOWN = "支付";

    /**
     * UNKNOWN is the only value that toSDKChannel cannot map.
     */
    public enum PayChannel {

        UNKNOWN,

        ALIPAY,

        WEIXIN,

        ALIPAY_QR_CODE,

        WEIXIN_QR_CODE,

        WEIXIN_H5,

        SDK_COIN;

        /**
         * Groups each app, QR code and H5 variant under its base label. For example,
         * ALIPAY_QR_CODE gives PAY_METHOD_ALIPAY and WEIXIN_H5 gives PAY_METHOD_WECHAT. UNKNOWN
         * and SDK_COIN fall through to PAY_METHOD_UNKNOWN.
         */
        public String getName() {
            String result = PAY_METHOD_UNKNOWN;
            switch (this) {
                case ALIPAY:
                case ALIPAY_QR_CODE:
                    result = PAY_METHOD_ALIPAY;
                    break;
                case WEIXIN:
                case WEIXIN_H5:
                case WEIXIN_QR_CODE:
                    result = PAY_METHOD_WECHAT;
                    break;
            }
            return result;
        }

        /**
         * Unlike getName, the QR code channels get their own titles; for example, WEIXIN_QR_CODE
         * gives PAY_METHOD_WECHAT_QRCODE. WEIXIN_H5 still shares WEIXIN's title, and UNKNOWN and
         * SDK_COIN again get PAY_METHOD_UNKNOWN.
         */
        public String getTitle() {
            String result = PAY_METHOD_UNKNOWN;
            switch (this) {

                case ALIPAY:
                    result = PAY_METHOD_ALIPAY;
                    break;
                case ALIPAY_QR_CODE:
                    result = PAY_METHOD_ALIPAY_QRCODE;
                    break;
                case WEIXIN:
                case WEIXIN_H5:
                    result = PAY_METHOD_WECHAT;
                    break;
                case WEIXIN_QR_CODE:
                    result = PAY_METHOD_WECHAT_QRCODE;
                    break;
            }

            return result;
        }
    }

    /**
     * Compares by identity against six external values. Any other value, including null, throws a
     * RuntimeException rather than returning UNKNOWN, so callers must pass one of the six.
     */
    public static PayChannel toLocalChannel(com.obbedex.services.external.hex.PayChannel sdkChannel) {
        PayChannel localChannel;
        if (sdkChannel == com.obbedex.services.external.hex.PayChannel.ALIAPPPAY) {
            localChannel = PayChannel.ALIPAY;
        } else if (sdkChannel == com.obbedex.services.external.hex.PayChannel.ALISUPERQRPAY) {
            localChannel = PayChannel.ALIPAY_QR_CODE;
        } else if (sdkChannel == com.obbedex.services.external.hex.PayChannel.WEIXINAPPPAY) {
            localChannel = PayChannel.WEIXIN;
        } else if (sdkChannel == com.obbedex.services.external.hex.PayChannel.WEIXINQRPAY) {
            localChannel = PayChannel.WEIXIN_QR_CODE;
        } else if (sdkChannel == com.obbedex.services.external.hex.PayChannel.WEIXINH5PAY) {
            localChannel = PayChannel.WEIXIN_H5;
        } else if (sdkChannel == com.obbedex.services.external.hex.PayChannel.SDKCOINPAY) {
            localChannel = PayChannel.SDK_COIN;
        } else {
            throw new RuntimeException("not valid pay channel");
        }
        return localChannel;
    }

    /**
     * Inverse of toLocalChannel: for example, WEIXIN_H5 maps to WEIXINH5PAY, and toLocalChannel
     * maps that back to WEIXIN_H5. UNKNOWN or null throws a RuntimeException.
     */
    public static com.obbedex.services.external.hex.PayChannel toSDKChannel(PayChannel localChannel) {
        com.obbedex.services.external.hex.PayChannel sdkChannel;
        if (localChannel == PayChannel.ALIPAY) {
            sdkChannel = com.obbedex.services.external.hex.PayChannel.ALIAPPPAY;
        } else if (localChannel == PayChannel.ALIPAY_QR_CODE) {
            sdkChannel = com.obbedex.services.external.hex.PayChannel.ALISUPERQRPAY;
        } else if (localChannel == PayChannel.WEIXIN) {
            sdkChannel = com.obbedex.services.external.hex.PayChannel.WEIXINAPPPAY;
        } else if (localChannel == PayChannel.WEIXIN_QR_CODE) {
            sdkChannel = com.obbedex.services.external.hex.PayChannel.WEIXINQRPAY;
        } else if (localChannel == PayChannel.WEIXIN_H5) {
            sdkChannel = com.obbedex.services.external.hex.PayChannel.WEIXINH5PAY;
        } else if (localChannel == PayChannel.SDK_COIN) {
            sdkChannel = com.obbedex.services.external.hex.PayChannel.SDKCOINPAY;
        } else {
            throw new RuntimeException("not valid pay channel");
        }
        return sdkChannel;
    }

    public static class UserInfoFromPage {
        public final static int FROM_USER_CENTER_PAGE = 0;
        public final static int FROM_OTHER_PAGE = 1;
    }

    /**
     * onSuccess carries the QR code URL; onFailed carries nothing.
     */
    public interface QrCodeCallBack {

        void onSuccess(String qrCodeUrl);

        void onFailed();
    }

    /**
     * Bundle argument keys; GeneralLifecycleFragment stores the provider class name under
     * PARAM_CLASSNAME.
     */
    public final static class Param {
        public static final String PARAM_ID = "id";

        public static final String PARAM_TYPE = "type";

        public static final String PARAM_URL = "url";
        public static final String PARAM_DATA = "data";

        public static final String PARAM_CLASSNAME = "classname";

        public static final String PARAM_CANCELABLE = "cancelable";
    }

}
