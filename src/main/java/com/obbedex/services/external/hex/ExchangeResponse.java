/*
 * Reply type for a coupon code exchange, read by JsonHelper; info is mapped from the "info" key
 * and stays null when the key is absent.
 */
package com.obbedex.services.external.hex;

/**
 * Reply of a coupon code exchange: the coupon the code gave, if any.
 */
public class ExchangeResponse extends BaseResponse {

    @SerializedName2("info")
    @Expose2
    public CouponModel.Coupon info;

    public CouponModel.Coupon getInfo() {
        return info;
    }
}
