/* Stand-in for the AppsFlyer SDK (tests and the example only, not in the SDK jar): records what it is given. */
package com.appsflyer;

public class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";
}
