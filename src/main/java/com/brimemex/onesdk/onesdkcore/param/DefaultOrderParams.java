/*
 * Order parameters taken as they are from the game's payment parameters, with extraParams left
 * null.
 */
package com.brimemex.onesdk.onesdkcore.param;

import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;

/**
 * 渠道未提供订单参数时使用游戏的支付参数
 */
public class DefaultOrderParams extends BaseOrderParams {
    public DefaultOrderParams(OneSDKOrderParams orderParams) {
        super(orderParams);
    }
}
