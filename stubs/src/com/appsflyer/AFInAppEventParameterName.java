/* Stand-in for the AppsFlyer SDK (tests and the example only, not in the SDK jar): records what it is given. */
package com.appsflyer;

public class AFInAppEventParameterName {
    public static final String CONTENT_ID = "af_content_id";
    public static final String REVENUE = "af_revenue";
    public static final String QUANTITY = "af_quantity";
    public static final String VALIDATED = "af_validated";
    public static final String CURRENCY = "af_currency";
}
