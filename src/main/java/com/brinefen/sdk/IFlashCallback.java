package com.brinefen.sdk;

/**
 * A result passed back as a string, or a failure code.
 */
public interface IFlashCallback {
    void onSuccess(String result);

    void onFailed(int errorCode);
}
