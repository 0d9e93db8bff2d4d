/* Stand-in for the AppsFlyer SDK (tests and the example only, not in the SDK jar): records what it is given. */
package com.appsflyer;

public interface AppsFlyerTrackingRequestListener {
    void onTrackingRequestSuccess();
    void onTrackingRequestFailure(String error);
}
