/*
 * Reply carrying the wallet's coupon list. The reply and each Coupon are plain holders filled from
 * the JSON keys, with getters only.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 优惠券列表 (钱包)。金额单位为分，时间单位为秒。
 */
public class CouponModel extends BaseResponse {

    @Expose2
    @JsonKey("coupons")
    private ArrayList<Coupon> coupons;

    /**
     * Returns the list itself, not a copy.
     */
    public ArrayList<Coupon> getCoupons() {
        return coupons;
    }

    /**
     * Coupon implements Serializable, so all its fields must be serialisable too; here they are
     * all strings and primitives.
     */
    public static class Coupon implements Serializable {

        @Expose2
        @JsonKey("user_coupon_id")
        private String id;

        @Expose2
        @JsonKey("title")
        private String title;

        /**
         * 面值，单位：分
         */
        @Expose2
        @JsonKey("par_value")
        private int value;

        /**
         * 折扣，0 表示不是折扣券
         */
        @Expose2
        @JsonKey("discount")
        private int discount;

        @Expose2
        @JsonKey("expired_time")
        private long expiredTime;

        @Expose2
        @JsonKey("begin_use_time")
        private long beginUseTime;

        @Expose2
        @JsonKey("type_desc")
        private String typeDesc;

        @Expose2
        @JsonKey("usable_channel")
        private String usableChannel;

        @Expose2
        @JsonKey("usable_game")
        private String usableGame;

        @Expose2
        @JsonKey("mobile_only")
        private boolean mobileOnly;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getValue() {
            return value;
        }

        public int getDiscount() {
            return discount;
        }

        public long getExpiredTime() {
            return expiredTime;
        }

        public long getBeginUseTime() {
            return beginUseTime;
        }

        public String getTypeDesc() {
            return typeDesc;
        }

        public String getUsableChannel() {
            return usableChannel;
        }

        public String getUsableGame() {
            return usableGame;
        }

        public boolean isMobileOnly() {
            return mobileOnly;
        }
    }
}
