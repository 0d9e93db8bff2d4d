/*
 * Tests of the purchase path: shop info, currency lookup, order creation, billing launch, server
 * validation, purchase events, and consume or acknowledge. The test plays the billing side through
 * BillingClient's static lists and registered listener. It reads the SDK's order_info table
 * through DBManager to see which orders are still open. An order row appears when the billing flow
 * launches and is gone once its purchase is validated and consumed. An order left open is finished
 * at the next init from the purchase history.
 */
package com.brinefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.appsflyer.AppsFlyerLib;
import com.brinefen.fossilunitysdk.CallMethod;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.WebAPI;
import com.brinefen.sdk.imp.middle.manager.DBManager;
import com.brinefen.sdk.web.WebAPICallback;
import com.facebook.appevents.AppEventsLogger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PayTest extends SdkTestBase {
    /**
     * This is the game-side product id, which the SDK maps to the store SKU gp.coins30, the id
     * BillingClient sees.
     */
    private static final String COINS = "com.battlerunningstudio.coins30";

    /**
     * Every call reads all open order rows afresh, as column-to-value maps.
     */
    private List<HashMap<String, String>> orders() {
        return new DBManager(game).querySQLite("select * from order_info", null);
    }

    private void pay(String product, String cpOrderId) throws Exception {
        // The call uses the same Unity entry point the game uses, and the purchase events are
        // checked against its amount of 4.99 and currency of USD.
        CallMethod.YoFiSDKPay(cpOrderId, product, "coins", "4.99", "USD", "1000001", "server 1", "1", "ext");
    }

    /** The test plays Google Play: the purchase of the launched SKU comes back paid. */
    private void deliverPaid(String sku, String token) throws Exception {
        String json = new JSONObject().put("orderId", "GPA.1").put("productId", sku).put("purchaseToken", token)
                .put("purchaseState", Purchase.PurchaseState.PURCHASED).toString();
        // Calls the listener the SDK registered on BillingClient, as the store would after a
        // purchase, passing an OK result and one purchased item.
        BillingClient.purchasesListener().onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""),
                Collections.singletonList(new Purchase(json, "signature")));
    }

    private void idleFor(int seconds) {
        // Advances the main looper's clock, so work the SDK posts with a delay gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void shopItemsComeFromMappingAndSkuDetails() throws Exception {
        initAndLogin();
        CallMethod.YoFiSDKGetShopItemsInfo();
        waitFor("shop items", () -> unity("GetShopItemsInfoSuccess") != null);
        // The third entry must combine the mapped product id with the SKU details' price, amount
        // and currency, in exactly this key order.
        assertEquals("{\"productId\":\"" + COINS + "\",\"price\":\"$4.99\",\"priceAmount\":\"4.99\",\"currencyCode\":\"USD\"}",
                new org.json.JSONArray(unity("GetShopItemsInfoSuccess")).getJSONObject(2).toString());
        server.stop();
        // Clearing the messages means the next wait sees only the answer given while the server is
        // down, and that answer must be an empty array.
        com.unity3d.player.UnityPlayer.messages.clear();
        CallMethod.YoFiSDKGetShopItemsInfo();
        waitFor("empty shop", () -> "[]".equals(unity("GetShopItemsInfoSuccess")));
    }

    @Test
    public void currencyCodeOfKnownAndUnknownProducts() throws Exception {
        initAndLogin();
        CallMethod.YoFiSDKGetCurrencyCode(COINS);
        waitFor("currency", () -> "USD".equals(unity("GetCurrencyCodeSuccess")));
        CallMethod.YoFiSDKGetCurrencyCode("no.such.product");
        // An unknown product is answered through GetCurrencyCodeFailed with payload 1.
        waitFor("unknown", () -> "1".equals(unity("GetCurrencyCodeFailed")));
    }

    @Test
    public void unpaidPurchaseKeepsTheOrderAndTellsUnityNothing() throws Exception {
        initAndLogin();
        pay(COINS, "cp-1");
        // A second pay while the first order is still open must be ignored, leaving one
        // createOrder request and one order row, the one for cp-1.
        pay(COINS, "cp-2");
        waitFor("billing flow", () -> BillingClient.launched.contains("gp.coins30"));
        settle();
        assertEquals(1, server.received.stream().filter(l -> l.startsWith("pay/createOrder")).count());
        assertEquals(1, orders().size());
        assertEquals("cp-1", orders().get(0).get("cp_order_id"));
        assertEquals("gp.coins30", orders().get(0).get("sku"));
        // With no purchase delivered, neither a success nor a failure reaches Unity.
        assertNull(unity("SDKPaySuccess"));
        assertNull(unity("SDKPayFailed"));
    }

    @Test
    public void refusedOrderFailsThePay() throws Exception {
        initAndLogin();
        pay("no.such.product", "cp-3");
        waitFor("pay failed", () -> unity("SDKPayFailed") != null);
        // The server's refusal reaches Unity as code|message.
        assertEquals("501|unknown product", unity("SDKPayFailed"));
    }

    @Test
    public void paidPurchaseIsValidatedReportedAndConsumed() throws Exception {
        initAndLogin();
        pay(COINS, "cp-4");
        waitFor("billing flow", () -> orders().size() == 1);
        deliverPaid("gp.coins30", "token-4");
        waitFor("pay success", () -> unity("SDKPaySuccess") != null);
        // Success is reported with the game product id, not the store SKU.
        assertEquals(COINS, unity("SDKPaySuccess"));
        assertTrue(AppsFlyerLib.events.stream().anyMatch(e -> e.startsWith("af_purchase") && e.contains("af_revenue=4.99")));
        // The event is checked only by a prefix up to 4.9 and a USD suffix, so the exact printing
        // of the amount does not matter.
        assertTrue(AppEventsLogger.events.stream().anyMatch(e -> e.startsWith("fb_mobile_purchase 4.9") && e.endsWith(" USD")));
        // Consume runs later than validation; three seconds of looper time let it run before the
        // wait on consumed.
        idleFor(3);
        waitFor("consume", () -> BillingClient.consumed.contains("token-4"));
        // Consume removes the row, so nothing is left to finish at the next start.
        assertEquals(0, orders().size());
    }

    @Test
    public void subscriptionIsAcknowledged() throws Exception {
        initAndLogin();
        pay("com.battlerunningstudio.vip", "cp-5");
        waitFor("billing flow", () -> BillingClient.launched.contains("gp.vip.monthly"));
        // A subscription order is stored with pay_type subs, and its purchase must be acknowledged
        // and never consumed.
        assertEquals("subs", orders().get(0).get("pay_type"));
        deliverPaid("gp.vip.monthly", "token-5");
        waitFor("acknowledged", () -> BillingClient.acknowledged.contains("token-5"));
        assertTrue(BillingClient.consumed.isEmpty());
    }

    @Test
    public void refusedValidationFailsWithToast() throws Exception {
        initAndLogin();
        pay(COINS, "cp-6");
        waitFor("billing flow", () -> orders().size() == 1);
        String orderId = orders().get(0).get("order_id");
        String json = new JSONObject().put("productId", "gp.coins30").toString();
        // Validating the order once from outside, before the purchase arrives, makes the SDK's own
        // validation of it a second one, which the server refuses.
        WebAPI.validate(YoFiSdkImp.instance().getAccessToken(), orderId, "s", json, new WebAPICallback() {
            public void onSuccess(JSONObject object) { }
            public void onFailure(int code, String msg) { }
        });
        waitFor("paid elsewhere", () -> received("pay/google/validate"));
        deliverPaid("gp.coins30", "token-6");
        waitFor("pay failed", () -> unity("SDKPayFailed") != null);
        // The refusal reaches Unity starting with 503, and a toast shows the server's message.
        assertTrue(unity("SDKPayFailed").startsWith("503"));
        assertEquals("This order has already been paid.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pendingOrderIsValidatedAtTheNextStart() throws Exception {
        initAndLogin();
        pay(COINS, "cp-7");
        waitFor("billing flow", () -> orders().size() == 1);
        String orderId = orders().get(0).get("order_id");
        String json = new JSONObject().put("orderId", orderId).put("productId", "gp.coins30").put("purchaseToken", "token-7")
                .put("purchaseState", Purchase.PurchaseState.PURCHASED).toString();
        // The purchase goes only into the billing history and never to the listener, so only the
        // start-up pass over the history can finish the open order.
        BillingClient.history.put(BillingClient.SkuType.INAPP, Collections.singletonList(new PurchaseHistoryRecord(json, "sig")));

        restartApp();
        CallMethod.init(game);
        // After the restart a plain init, with no login, is enough to validate the stored order by
        // its id.
        waitFor("replayed", () -> received("pay/google/validate orderId=" + orderId));
        waitFor("order done", () -> orders().isEmpty());
        assertTrue(BillingClient.consumed.contains("token-7"));
    }
}
