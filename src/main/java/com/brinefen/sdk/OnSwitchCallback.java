package com.brinefen.sdk;

/**
 * Result of the account menu: a switch to another account or a bind to the current one.
 */
public interface OnSwitchCallback {
    void onSwitchSuccess(String result);

    void onBindSuccess(String result);

    void onSwitchFailed(int failCode);
}
