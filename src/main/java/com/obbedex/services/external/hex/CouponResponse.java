/*
 * Holds a coupon query reply: the order figures after a coupon is applied and the count of usable
 * coupons. Each field is filled from the JSON key named in its JsonKey annotation. OrderInfo is
 * Serializable and its fields can be changed, so a caller can keep one instance and overwrite it
 * through update.
 */
package com.obbedex.services.external.hex;

import android.support.annotation.Nullable;

import java.io.Serializable;

public class CouponResponse extends BaseResponse {
  @Nullable
  public OrderInfo getOrderInfo() {
    // Null when the reply carries no order_info.
    return orderInfo;
  }

  public int getUsableCount() {
    return usableCount;
  }

  @Expose2
  @JsonKey("order_info")
  private OrderInfo orderInfo;

  @Expose2
  @JsonKey("usable_coupon_cnt")
  private int usableCount;

  /**
   * 订单信息 - 使用优惠券后的信息
   */
  public static class OrderInfo implements Serializable {
    @Expose2
    @JsonKey("user_coupon_id")
    private String couponId;
    @Expose2
    @JsonKey("coupon_name")
    private String couponName;
    @Expose2
    @JsonKey("coupon_par")
    private int couponPar;
    /**
     * Filled from the coupon_rebate key.
     */
    @Expose2
    @JsonKey("coupon_rebate")
    private int deductPrice;
    @Expose2
    @JsonKey("order_price")
    private int orderPrice;
    @Expose2
    @JsonKey("should_pay")
    private int shouldPay;

    public String getCouponId() {
      return couponId;
    }

    public String getCouponName() {
      return couponName;
    }

    public int getCouponPar() {
      return couponPar;
    }

    public int getDeductPrice() {
      return deductPrice;
    }

    public int getOrderPrice() {
      return orderPrice;
    }

    public int getShouldPay() {
      return shouldPay;
    }

    public void setCouponId(String couponId) {
      this.couponId = couponId;
    }

    public void setCouponName(String couponName) {
      this.couponName = couponName;
    }

    public void setCouponPar(int couponPar) {
      this.couponPar = couponPar;
    }

    public void setDeductPrice(int deductPrice) {
      this.deductPrice = deductPrice;
    }

    public void setOrderPrice(int orderPrice) {
      this.orderPrice = orderPrice;
    }

    public void setShouldPay(int shouldPay) {
      this.shouldPay = shouldPay;
    }

    /**
     * Copies all six fields from the given instance; a null argument leaves this instance
     * unchanged.
     */
    public void update(OrderInfo orderInfo) {
      if (orderInfo != null) {
        setCouponId(orderInfo.getCouponId());
        setCouponName(orderInfo.getCouponName());
        setCouponPar(orderInfo.getCouponPar());
        setDeductPrice(orderInfo.getDeductPrice());
        setOrderPrice(orderInfo.getOrderPrice());
        setShouldPay(orderInfo.getShouldPay());
      }
    }
  }
}
