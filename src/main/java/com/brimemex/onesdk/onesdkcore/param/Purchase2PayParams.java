/*
 * Static converter from the short purchase info a game passes to a full OneSDKOrderParams, copying
 * nine fields one to one.
 */
package com.brimemex.onesdk.onesdkcore.param;

import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKPurchaseInfo;

/**
 * 把简化的支付参数转为完整的支付参数，其余字段由 OneSDKCore2.purchase 补默认值
 */
public final class Purchase2PayParams {

    private Purchase2PayParams() {
    }

    /**
     * Returns null for null input rather than throwing, so callers must handle a null result;
     * every other call builds a new object.
     */
    public static OneSDKOrderParams convert(OneSDKPurchaseInfo purchaseInfo) {
        if (purchaseInfo == null) {
            return null;
        }
        OneSDKOrderParams orderParams = new OneSDKOrderParams();
        orderParams.setProductId(purchaseInfo.getProductId());
        orderParams.setProductName(purchaseInfo.getProductName());
        orderParams.setPrice(purchaseInfo.getPrice());
        orderParams.setOrderNum(purchaseInfo.getOrderNum());
        orderParams.setExtraGame(purchaseInfo.getExtraGame());
        // Fields not set here keep whatever default OneSDKOrderParams gives them.
        orderParams.setServerId(purchaseInfo.getServerId());
        orderParams.setServerName(purchaseInfo.getServerName());
        orderParams.setRoleId(purchaseInfo.getRoleId());
        orderParams.setRoleName(purchaseInfo.getRoleName());
        return orderParams;
    }
}
