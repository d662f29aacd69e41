package com.brimemex.fatigue.redeem.net.bean;

import com.brimemex.fatigue.bean.BaseResponseCommon;

/**
 * redeemCode/verify 的响应，只有 code 与 message
 */
public class RedeemVerifyBean extends BaseResponseCommon {
}
