/*
 * Passes the game's OneSDKOrderParams straight to the BaseOrderParams constructor and adds no
 * fields of its own.
 */
package com.brimemex.onesdk.onesdkcommon.onesdkparams;

import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.param.BaseOrderParams;

/**
 * 渠道的订单参数，与游戏的支付参数相同
 */
public class CommonOrderParams extends BaseOrderParams {
    public CommonOrderParams(OneSDKOrderParams orderParams) {
        super(orderParams);
    }
}
