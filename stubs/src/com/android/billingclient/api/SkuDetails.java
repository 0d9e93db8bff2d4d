/* Stand-in for Google Play billing (tests and the example only, not in the SDK jar). */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;
    private final String currencyCode;

    public SkuDetails(String sku, String price, String currencyCode) {
        this.sku = sku;
        this.price = price;
        this.currencyCode = currencyCode;
    }

    public String getSku() { return sku; }
    public String getPrice() { return price; }
    public String getPriceCurrencyCode() { return currencyCode; }
}
