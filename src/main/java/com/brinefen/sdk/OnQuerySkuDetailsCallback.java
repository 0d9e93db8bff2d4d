package com.brinefen.sdk;

/**
 * Shop items as a JSON array string; "[]" when none could be had.
 */
public interface OnQuerySkuDetailsCallback {
    void OnQuerySkuDetailsSuccess(String productsInfoList);
}
