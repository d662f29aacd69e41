/*
 * Mutable order data filled by the game and read by Api.pay, which sends orderPrice as yuan and
 * passes the ids, name, notify URL and reserved data through.
 */
package com.netease.yofun.external.data;

/**
 * 一笔支付：游戏订单号、商品、价格（单位：分）、货币、发货通知地址与透传数据
 */
public class PayInfo {
    /**
     * Setters do no validation, so nulls and negative prices pass straight to Api.pay.
     */
    private String gameOrderId;
    private String goodsId;
    private String goodsName;
    private int goodsCount;
    private int goodsPrice;
    /**
     * In fen; Api.pay turns 648 into "6.48" and 5 into "0.05".
     */
    private int orderPrice;
    private int actualPrice;
    private String currency;
    /**
     * Sent to the SDK as the notify address for the order.
     */
    private String notifyUrl;
    /**
     * Passed through to the SDK unchanged as the reserved argument of pay.
     */
    private String reserved;

    public String getGameOrderId() {
        return gameOrderId;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setGoodsCount(int goodsCount) {
        this.goodsCount = goodsCount;
    }

    public void setGoodsPrice(int goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public int getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(int orderPrice) {
        this.orderPrice = orderPrice;
    }

    public void setActualPrice(int actualPrice) {
        this.actualPrice = actualPrice;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getReserved() {
        return reserved;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
    }

    /**
     * Leaves out notifyUrl, reserved, and the count and price fields other than orderPrice.
     */
    @Override
    public String toString() {
        return "PayInfo{gameOrderId=" + gameOrderId + ", goodsId=" + goodsId + ", goodsName=" + goodsName
                + ", orderPrice=" + orderPrice + ", currency=" + currency + "}";
    }
}
