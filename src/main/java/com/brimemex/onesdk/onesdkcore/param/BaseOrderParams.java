/*
 * Holds the order fields a channel order is built from, copied once from the game's
 * OneSDKOrderParams when a subclass is constructed. After that the getters are the only access, so
 * later edits to the source object are not seen.
 */
package com.brimemex.onesdk.onesdkcore.param;

import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;

import java.util.HashMap;

/**
 * OneSDK 下单的订单参数，默认取自游戏的支付参数；渠道附加参数合入 extraJson
 */
public abstract class BaseOrderParams {
    protected String productId;
    protected String productName;
    protected int price;
    protected int serverId;
    protected String orderNum;
    protected String extraGame;
    /**
     * Not set by this class, so it stays null unless a subclass assigns it, and getExtraParams
     * then returns null.
     */
    protected HashMap<String, String> extraParams;

    /**
     * orderParams must be non-null, and only these six fields are copied from it.
     */
    protected BaseOrderParams(OneSDKOrderParams orderParams) {
        this.productId = orderParams.getProductId();
        this.productName = orderParams.getProductName();
        this.price = orderParams.getPrice();
        this.serverId = orderParams.getServerId();
        this.orderNum = orderParams.getOrderNum();
        this.extraGame = orderParams.getExtraGame();
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public int getPrice() {
        return price;
    }

    public int getServerId() {
        return serverId;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getExtraGame() {
        return extraGame;
    }

    public HashMap<String, String> getExtraParams() {
        return extraParams;
    }
}
