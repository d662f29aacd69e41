/*
 * Extends the reduced purchase fields with display and account fields such as description,
 * exchange rate, balance and level, and adds validateParams, which checks only inherited fields.
 */
package com.brimemex.onesdk.onesdkcore.openonesdk;

import android.text.TextUtils;

/**
 * 游戏的支付参数：简化支付参数之外的商品描述、汇率、余额、vip、等级等，价格单位为分
 */
public class OneSDKOrderParams extends OneSDKPurchaseInfo {
    private String productDesc;
    /**
     * Plain int that stays 0 when never set; nothing here checks it.
     */
    private int exchangeRate;
    private String balance;
    private String vip;
    private String lv;
    private String partyName;
    private String company;
    private String currencyName;
    private String appName;

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public int getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(int exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getLv() {
        return lv;
    }

    public void setLv(String lv) {
        this.lv = lv;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * 商品 ID、商品名、游戏订单号与角色 ID 不能为空，价格（分）须大于 0
     */
    public boolean validateParams() {
        // Empty means null or "" per TextUtils.isEmpty; serverId, the names of server and role,
        // and every field declared in this class are not checked. A price of 0 or below fails, so
        // an order with price 600 and all four strings set passes, while the same order with price
        // 0 does not.
        return !TextUtils.isEmpty(getProductId()) && !TextUtils.isEmpty(getProductName())
                && !TextUtils.isEmpty(getOrderNum()) && !TextUtils.isEmpty(getRoleId()) && getPrice() > 0;
    }
}
