/* Stand-in for Facebook app events (tests and the example only, not in the SDK jar): records them. */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

/**
 * Events stay in the static list and on standard output and are never sent to Facebook;
 * activateApp only prints.
 */
public class AppEventsLogger {
    /** Each logged event as "name params". */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    public static void activateApp(Application application) {
        System.out.println("[facebook] app activated");
    }

    public static AppEventsLogger newLogger(Context context) { return new AppEventsLogger(); }

    public void logEvent(String name) { logEvent(name, null); }

    public void logEvent(String name, Bundle params) {
        String text = name + " " + (params == null ? "{}" : params.toString());
        events.add(text);
        System.out.println("[facebook] event " + text);
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        events.add("fb_mobile_purchase " + amount + " " + currency.getCurrencyCode());
        System.out.println("[facebook] purchase " + amount + " " + currency.getCurrencyCode());
    }
}
