/*
 * Receives a payment outcome: a result string, or a failure code with a message.
 */
package com.brinefen.sdk;

/**
 * Result of YoFiSDK.pay.
 */
public interface PayCallback {
    void onSuccess(String result);

    void onFailed(int errorCode, String message);
}
