/*
 * The package-private fields can be written only from inside this package and are read through the
 * getters; the class has no setters or checks.
 */
package com.obbedex.services.external.hex;

import org.json.JSONArray;

/**
 * 下单附加参数，由 MoneyFormatter 根据支付会话生成。
 */
public class PayParams {

    /**
     * Gift cards applied to the order, as a JSON array.
     */
    JSONArray giftCards;

    boolean giftCardPay;

    /**
     * Defaults to 1, so an order that never sets a count is for one item.
     */
    int productCount = 1;

    /**
     * Server and role the order is for, passed on as given.
     */
    String serverId;

    String roleId;

    String reserved;

    String extra;

    String extraJson;

    String notifyUrl;

    /**
     * Typed Object, so the value is passed on as is, with no conversion here.
     */
    Object coupons;

    long expiredTime;

    String productType;

    int picSize;

    public JSONArray getGiftCards() {
        return giftCards;
    }

    /**
     * True when the gift cards cover the whole order.
     */
    public boolean isGiftCardPay() {
        return giftCardPay;
    }

    public int getProductCount() {
        return productCount;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getReserved() {
        return reserved;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * JSON text with the QR image "width" and "height" in pixels.
     */
    public String getExtraJson() {
        return extraJson;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    /**
     * JSON array of the chosen coupon ids, or null.
     */
    public Object getCoupons() {
        return coupons;
    }

    /**
     * Seconds; 0 means no expiry.
     */
    public long getExpiredTime() {
        return expiredTime;
    }

    public String getProductType() {
        return productType;
    }

    public int getPicSize() {
        return picSize;
    }

    @Override
    public String toString() {
        // Prints all fields in declaration order; the JSON and Object fields print through their
        // own toString.
        return "PayParams{giftCards=" + giftCards + ", giftCardPay=" + giftCardPay + ", productCount=" + productCount
                + ", serverId=" + serverId + ", roleId=" + roleId + ", reserved=" + reserved + ", extra=" + extra
                + ", extraJson=" + extraJson + ", notifyUrl=" + notifyUrl + ", coupons=" + coupons
                + ", expiredTime=" + expiredTime + ", productType=" + productType + ", picSize=" + picSize + "}";
    }
}
