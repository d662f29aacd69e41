/*
 * Reports a redeem-code check as a success flag plus a message.
 */
package com.brimemex.fatigue.redeem.open;

/**
 * 兑换码校验结果
 */
public interface IVerifyRedeemCallback {
    void verifyRedeem(boolean success, String msg);
}
