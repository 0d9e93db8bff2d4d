/* Stand-in for Google Play billing (tests and the example only, not in the SDK jar). Its catalogue
 * is the goods table stubs/goods.json (setting yofi.goods names another). It answers unpaid: a
 * started purchase ends as USER_CANCELED. Answers come on the main thread, as the real client's. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /** Purchase history by SkuType; empty unless a test puts records there. */
    public static final Map<String, List<PurchaseHistoryRecord>> history = new HashMap<>();
    /** What the SDK did, for the example and tests to read. */
    public static final List<String> launched = Collections.synchronizedList(new ArrayList<>());
    public static final List<String> consumed = Collections.synchronizedList(new ArrayList<>());
    public static final List<String> acknowledged = Collections.synchronizedList(new ArrayList<>());
    private static PurchasesUpdatedListener purchasesListener;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
        purchasesListener = listener;
    }

    /** The listener of the newest client, where purchase updates arrive. */
    public static PurchasesUpdatedListener purchasesListener() {
        return purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() { return this; }
        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }
        /**
         * Builds even with no listener or without an enablePendingPurchases call, where the Play
         * client's builder throws IllegalArgumentException.
         */
        public BillingClient build() { return new BillingClient(listener); }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public void startConnection(final BillingClientStateListener l) {
        // Always reports OK at once and never calls onBillingServiceDisconnected, while the Play
        // client can report a failed setup or a lost connection.
        main.post(() -> l.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener l) {
        final List<SkuDetails> found = new ArrayList<>();
        try {
            String path = System.getProperty("yofi.goods", "stubs/goods.json");
            JSONArray goods = new JSONArray(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            for (int i = 0; i < goods.length(); i++) {
                JSONObject g = goods.getJSONObject(i);
                String type = g.getInt("type") == 2 ? SkuType.SUBS : SkuType.INAPP;
                if (params.skus.contains(g.getString("sku")) && type.equals(params.type)) {
                    found.add(new SkuDetails(g.getString("sku"), g.getString("price"), g.getString("currency")));
                }
            }
        } catch (Exception e) {
            // A failure throws on the caller's thread, while the Play client passes failures to
            // the listener in its BillingResult.
            throw new IllegalStateException("goods table not readable", e);
        }
        main.post(() -> l.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    /** Shows nothing and charges nothing: the flow starts, then the user cancels. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        launched.add(params.skuDetails.getSku());
        System.out.println("[billing] purchase flow for " + params.skuDetails.getSku() + " -> cancelled (unpaid)");
        main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "cancelled"), null));
        return result(BillingResponseCode.OK, "");
    }

    public void queryPurchaseHistoryAsync(String type, final PurchaseHistoryResponseListener l) {
        final List<PurchaseHistoryRecord> records = new ArrayList<>(history.getOrDefault(type, Collections.emptyList()));
        main.post(() -> l.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""), records));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener l) {
        consumed.add(params.purchaseToken);
        // Answers OK for any token, even one never bought, while Play answers with an error for a
        // purchase it does not know.
        main.post(() -> l.onConsumeResponse(result(BillingResponseCode.OK, ""), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener l) {
        acknowledged.add(params.purchaseToken);
        main.post(() -> l.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, "")));
    }
}
