package com.brinefen.sdk.web;

/**
 * Result codes of a request made by the SDK itself.
 */
public enum WebResult {
    OK(0),
    FALSE(1),
    NETWORK_NOT_ALLOWED(-1000);

    public final int code;

    WebResult(int code) {
        this.code = code;
    }
}
