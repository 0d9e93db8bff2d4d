/* Stand-in for the Facebook SDK (tests and the example only, not in the SDK jar). */
package com.facebook;

public class AccessToken {
    private final String token;

    public AccessToken(String token) { this.token = token; }

    public String getToken() { return token; }
}
