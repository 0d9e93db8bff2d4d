/* Stand-in for the Facebook SDK (tests and the example only, not in the SDK jar). */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) { super(message); }
}
