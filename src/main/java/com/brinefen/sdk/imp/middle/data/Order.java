/*
 * Holds one purchase order as four strings: an order id, a SKU, a pay type and a cp order id. The
 * constructor sets all four together, and each one can be replaced later through its own setter.
 */
package com.brinefen.sdk.imp.middle.data;

public class Order {
    private String orderId;
    private String sku;
    private String payType;
    private String cpOrderId;
    public Order(String orderId, String sku, String payType, String cpOrderId) {
        this.orderId = orderId;
        this.sku = sku;
        this.payType = payType;
        this.cpOrderId = cpOrderId;
    }

    /**
     * The cp order id can be assigned after construction, so it may differ from the value passed
     * to the constructor.
     */
    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }
    public String getCpOrderId() {
        return cpOrderId;
    }
    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }
}
