package com.brinefen.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.brinefen.fossilunitysdk.CallMethod;
import com.brinefen.sdk.YoFiSDK;
import com.brinefen.sdk.imp.middle.common.HttpUtils;
import com.brinefen.stubs.GameServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * The example host: does what a Unity game does with the SDK, under Robolectric, against the
 * server stand-in. Run: mvn -q test -Dexample [-Dexample.product=ID -Dexample.event=NAME
 * -Dexample.stage=N]. Prints what the SDK sends to Unity ([unity]), what the server stand-in
 * received ([server]), and the screens, toasts and dialogs the SDK showed ([host]).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    private GameActivity game;

    @Test
    public void runAsAUnityGame() throws Exception {
        String product = System.getProperty("example.product", "com.battlerunningstudio.coins30");
        GameServer server = new GameServer();
        server.start(0);
        System.setProperty(HttpUtils.GATEWAY, server.gateway());
        try {
            game = Robolectric.buildActivity(GameActivity.class).setup().get();

            step("CallMethod.init(activity)", () -> CallMethod.init(game), () -> sent("SDKInitSuccess"));
            step("YoFiSDKLogin()", CallMethod::YoFiSDKLogin, () -> sent("SDKLoginSuccess"));
            step("YoFiSDKCreateRole()", CallMethod::YoFiSDKCreateRole, null);
            step("YoFiSDKLoginRole()", CallMethod::YoFiSDKLoginRole, null);
            step("YoFiSDKLevelUpRole()", CallMethod::YoFiSDKLevelUpRole, null);
            int stage = Integer.getInteger("example.stage", 3);
            step("YoFiSDKBuryingPoint(" + stage + ")", () -> CallMethod.YoFiSDKBuryingPoint(stage), null);
            String event = System.getProperty("example.event", "Complete_Registration");
            step("YoFiSDKBuryingPoint2(" + event + ")", () -> CallMethod.YoFiSDKBuryingPoint2(event), null);
            say("YoFiSDKGetInBind() = " + CallMethod.YoFiSDKGetInBind());
            step("YoFiSDKGetShopItemsInfo()", CallMethod::YoFiSDKGetShopItemsInfo, () -> sent("GetShopItemsInfo"));
            step("YoFiSDKGetCurrencyCode(" + product + ")", () -> CallMethod.YoFiSDKGetCurrencyCode(product), () -> sent("GetCurrencyCode"));
            step("YoFiSDKPay(" + product + ")", () -> CallMethod.YoFiSDKPay("cp-" + System.currentTimeMillis(), product,
                    "coins", "4.99", "USD", "1000001", "server 1", "1", "ext"), null);
            step("YoFiSDKShowContact()", CallMethod::YoFiSDKShowContact, () -> started() != null);
            step("YoFiSDKSwtichAccount()", CallMethod::YoFiSDKSwtichAccount, null);
            // The first login already left SDKLoginSuccess in the list, so sent() would pass at
            // once; the second login is judged instead by the list growing past this count.
            int before = UnityPlayer.messages.size();
            step("YoFiSDKLogin() again: the saved account", CallMethod::YoFiSDKLogin, () -> UnityPlayer.messages.size() > before);
            step("YoFiSDK.logout()", YoFiSDK::logout, null);
        } finally {
            server.stop();
        }
    }

    /**
     * Holds the next started activity because getNextStartedActivity removes it from the shadow's
     * queue, so a completion check that calls started() does not hide it from the report in
     * step().
     */
    private Intent pending;

    private Intent started() {
        if (pending == null) {
            pending = shadowOf(game).getNextStartedActivity();
        }
        return pending;
    }

    private static boolean sent(String method) {
        synchronized (UnityPlayer.messages) {
            return UnityPlayer.messages.stream().anyMatch(m -> m.startsWith("MainGame." + method));
        }
    }

    /**
     * The do-while always idles the looper at least once. With a check it repeats every 30 ms
     * until the check passes or 5 s pass. With no check it then waits 200 ms more for background
     * answers before a last idle.
     */
    private void step(String call, Runnable action, BooleanSupplier done) throws InterruptedException {
        say(call);
        action.run();
        long end = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        } while (done != null && !done.getAsBoolean() && System.currentTimeMillis() < end);
        Thread.sleep(done == null ? 200 : 0);
        shadowOf(Looper.getMainLooper()).idle();
        if (ShadowToast.shownToastCount() > 0) {
            say("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Clears the toast count so the next step reports only its own toasts.
        ShadowToast.reset();
        Intent intent = started();
        if (intent != null) {
            say("screen: " + intent.getComponent().getShortClassName() + " FUNCTION_CODE " + intent.getIntExtra("FUNCTION_CODE", 0));
            pending = null;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // This is the message view of an alert-style dialog; other dialogs are named by their
            // class. Dismissing matters because getLatestDialog still returns the same dialog in
            // the next step, but it is no longer showing and so is not reported twice.
            TextView text = dialog.findViewById(android.R.id.message);
            say("dialog: " + (text != null ? text.getText() : dialog.getClass().getSimpleName()));
            dialog.dismiss();
        }
    }

    private static void say(String text) {
        System.out.println("[host] " + text);
    }
}
