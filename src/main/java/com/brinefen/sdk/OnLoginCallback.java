package com.brinefen.sdk;

/**
 * Result of YoFiSDK.login. onHaveNewMessages fires after a login when support has replied.
 */
public interface OnLoginCallback {
    void onLoginSuccess(String result);

    void onLoginFailed(int errorCode);

    void onLogoutSuccess(String result);

    void onHaveNewMessages();
}
