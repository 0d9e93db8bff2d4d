/* Stand-in for Google sign-in (tests and the example only, not in the SDK jar). */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
    }
}
