/*
 * Plain holder for the fields every payment needs: product, price, game order number, extra game
 * text, server and role. OneSDKOrderParams adds more fields and validates some of these.
 */
package com.brimemex.onesdk.onesdkcore.openonesdk;

/**
 * 简化的支付参数，由 Purchase2PayParams 转为 OneSDKOrderParams，价格单位为分
 */
public class OneSDKPurchaseInfo {
    private String productId;
    private String productName;
    /**
     * Whole fen as an int, so 6.00 is stored as 600; it stays 0 when never set, which
     * validateParams in OneSDKOrderParams rejects.
     */
    private int price;
    private String orderNum;
    private String extraGame;
    /**
     * Int that defaults to 0 when never set, unlike the string fields, which default to null.
     */
    private int serverId;
    private String serverName;
    private String roleId;
    private String roleName;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getExtraGame() {
        return extraGame;
    }

    public void setExtraGame(String extraGame) {
        this.extraGame = extraGame;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
