/* Stand-in for the Facebook SDK (tests and the example only, not in the SDK jar). */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);
    void onCancel();
    void onError(FacebookException error);
}
