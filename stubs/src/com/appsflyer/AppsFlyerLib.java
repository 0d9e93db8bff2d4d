/* Stand-in for the AppsFlyer SDK (tests and the example only, not in the SDK jar): records what it is given. */
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    /** Each tracked event as "name values". */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private String devKey;
    private String customerId;
    private boolean tracking;

    public static AppsFlyerLib getInstance() { return instance; }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        return this;
    }

    public void setImeiData(String imei) { }
    public void setAndroidIdData(String androidId) { }

    public void setCustomerIdAndTrack(String customerId, Context context) { this.customerId = customerId; }

    public void startTracking(Application application) {
        tracking = true;
        System.out.println("[appsflyer] tracking with key " + devKey + " for " + customerId);
    }

    /**
     * Sends nothing and calls the listener at once on this thread, while the AppsFlyer SDK first
     * posts the event to its servers.
     */
    public void trackEvent(Context context, String name, Map<String, Object> values, AppsFlyerTrackingRequestListener listener) {
        events.add(name + " " + values);
        System.out.println("[appsflyer] event " + name + " " + values);
        if (tracking) {
            listener.onTrackingRequestSuccess();
        } else {
            listener.onTrackingRequestFailure("not started");
        }
    }
}
