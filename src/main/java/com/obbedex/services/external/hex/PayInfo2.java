/*
 * Maps a payment-information response onto public fields through SerializedName2 keys: whether a
 * recharge activity exists, the default method key, the coin balance and the list of payment
 * items. Each PayItem describes one payment method by key, name, enabled flag and an optional
 * label and reason.
 */
package com.obbedex.services.external.hex;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PayInfo2 extends BaseResponse {

    @SerializedName2("has_recharge_activity")
    @Expose2
    public boolean hasRechargeActivity;
    @SerializedName2("default_method_key")
    @Expose2
    public String defaultChoice;
    @SerializedName2("coin_balance")
    @Expose2
    public int coinBalance;
    @SerializedName2("items")
    @Expose2
    public ArrayList<PayItem> items;


    public static class PayItem {



        public static final String KEY_ALIPAY_APP = "payment_alipay_app";
        public static final String KEY_ALIPAY_QRCODE = "payment_alipay_qrcode";
        public static final String KEY_WEIXIN_QR_CODE = "payment_weixin_qrcode";
        public static final String KEY_WEIXIN_H5 = "payment_weixin_h5";
        public static final String KEY_QQ_QR_CODE = "payment_qq_qrcoe";  //qq 扫码
        public static final String KEY_QQ_APP = "payment_qq_app";
        public static final String KEY_SDK_COIN = "payment_sdk_coin";

        /**
         * Holds the method keys treated as supported; neither QQ key is in it. Arrays.asList gives
         * a fixed-size list, so add or remove throws UnsupportedOperationException.
         */
        public final static List<String> SUPPORTED_PAY_METHOD = Arrays.asList(new String[]{
                KEY_ALIPAY_APP, KEY_ALIPAY_QRCODE,
                KEY_WEIXIN_QR_CODE, KEY_WEIXIN_H5, KEY_SDK_COIN
        });

        @SerializedName2("enabled")
        @Expose2
        public boolean enabled;
        @SerializedName2("key")
        @Expose2
        public String key;
        @SerializedName2("name")
        @Expose2
        public String name;
        /**
         * label and reason are both marked Nullable, so readers must allow null for either one.
         */
        @SerializedName2("label")
        @Expose2
        @Nullable
        public String label;
        @SerializedName2("reason")
        @Expose2
        @Nullable
        public String reason;

    }
}
