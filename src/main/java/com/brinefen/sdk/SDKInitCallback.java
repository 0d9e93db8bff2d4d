package com.brinefen.sdk;

import java.util.ArrayList;

/**
 * Result of YoFiSDK.init, and the promotional packages found among the purchases.
 */
public interface SDKInitCallback {
    void onSuccess(String params);

    void onFailed(int failCode);

    void onPromotionalPackages(ArrayList<String> packages);
}
