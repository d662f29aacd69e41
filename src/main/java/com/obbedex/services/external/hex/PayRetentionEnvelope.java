/*
 * Parsed from the server reply through the SerializedName2 keys. The class is Serializable
 * together with both nested classes, so the whole reply can be written as one object.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

/**
 * Reply of the pay check sent when a payment is about to be abandoned. When needPayRetention is
 * set, the retention page offers the coupon or the time-limited price it describes.
 */
public class PayRetentionEnvelope extends BaseResponse implements Serializable {

    /** 账号内原有代金券 */
    public static final int RETENTION_TYPE_OLD_COUPON = 1;
    /** 新发放的折扣券 */
    public static final int RETENTION_TYPE_NEW_COUPON = 2;
    /** 限时优惠 */
    public static final int RETENTION_TYPE_TIME = 3;

    @SerializedName2("need_pay_retention")
    @Expose2
    public boolean needPayRetention;
    /**
     * Compared against the RETENTION_TYPE_ constants above: 1, 2 or 3.
     */
    @SerializedName2("retention_type")
    @Expose2
    public int retentionType;
    @SerializedName2("retention_title")
    @Expose2
    public String retentionTitle;
    @SerializedName2("coupon_info")
    @Expose2
    public CouponInfo couponInfo;
    @SerializedName2("order_info")
    @Expose2
    public RetentionOrderInfo orderInfo;

    /**
     * Returns the same value as the public field, for callers that use a getter.
     */
    public boolean needPayRetention() {
        return needPayRetention;
    }

    public static class CouponInfo implements Serializable {
        @SerializedName2("user_coupon_id")
        @Expose2
        public String userCouponId;
        @SerializedName2("coupon_name")
        @Expose2
        public String couponName;
        /** 面值（分） */
        @SerializedName2("par_value")
        @Expose2
        public int parValue;
        /** 折扣，85 表示 8.5 折 */
        @SerializedName2("discount")
        @Expose2
        public int discount;

        /**
         * Float division keeps the tenth: 85 gives 8.5, where int division would give 8.
         */
        public float getDiscountFloat() {
            return discount / 10f;
        }
    }

    /**
     * Prices in cents: the order price, the amount taken off, and what is left to pay.
     */
    public static class RetentionOrderInfo implements Serializable {
        @SerializedName2("order_price")
        @Expose2
        public int orderPrice;
        @SerializedName2("rebate")
        @Expose2
        public int rebate;
        @SerializedName2("should_pay")
        @Expose2
        public int shouldPay;
    }
}
