/*
 * Success carries no data, and failure carries a code and a message.
 */
package com.brimemex.fatigue.cdkey.open;

/**
 * 兑换激活码结果
 */
public interface IExchangeActCodeCallback {
    void onExchangeSuccess();

    void onExchangeFail(int code, String msg);
}
