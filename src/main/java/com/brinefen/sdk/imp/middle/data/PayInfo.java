/*
 * Carries one purchase request as a mutable bean of order, product, price, server and role fields,
 * each with a getter and setter and no checks. Every field is text except roleLevel, so amount and
 * currency stay exactly as the caller wrote them and are not parsed here. Unset fields read as
 * null, or as zero for roleLevel.
 */
package com.brinefen.sdk.imp.middle.data;

/**
 * One purchase as the game asks for it. googleGoodsId is filled from the server's order.
 */
public class PayInfo {
    private String cpOrderId;
    private String productId;
    private String productName;
    private String amount;
    private String currencyCode;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private String extraParam;
    /**
     * None of the request fields fill this; only setGoogleGoodsId does.
     */
    private String googleGoodsId;

    public String getCpOrderId() { return cpOrderId; }
    public void setCpOrderId(String cpOrderId) { this.cpOrderId = cpOrderId; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getCurrencyCode() { return currencyCode; }
    public void setCurrencyCode(String currencyCode) { this.currencyCode = currencyCode; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public int getRoleLevel() { return roleLevel; }
    public void setRoleLevel(int roleLevel) { this.roleLevel = roleLevel; }
    public String getExtraParam() { return extraParam; }
    public void setExtraParam(String extraParam) { this.extraParam = extraParam; }
    public String getGoogleGoodsId() { return googleGoodsId; }
    public void setGoogleGoodsId(String googleGoodsId) { this.googleGoodsId = googleGoodsId; }
}
