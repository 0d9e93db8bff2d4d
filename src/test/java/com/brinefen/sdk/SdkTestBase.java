/*
 * Shared Robolectric setup for the SDK tests. Each test gets its own GameServer on a free port,
 * the SDK's gateway property pointed at it, cleared event and billing lists, and a newly built
 * GameActivity. restartApp resets the SDK's static singletons and SQLFunction counters, so a test
 * can act out a process restart partway through. The wait helpers keep running the main looper
 * instead of blocking, because SDK callbacks are posted there while requests finish on other
 * threads.
 */
package com.brinefen.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.brinefen.example.GameActivity;
import com.brinefen.fossilunitysdk.CallMethod;
import com.brinefen.sdk.imp.middle.common.HttpUtils;
import com.brinefen.sdk.imp.middle.common.SQLFunction;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.stubs.GameServer;
import com.facebook.appevents.AppEventsLogger;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * Each test: the server stand-in on a free port, the SDK pointed at it, the SDK's process-wide
 * state dropped (as at an app start) and the example host's game activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * The server records each request as a text line in received, which the tests search by
     * prefix.
     */
    protected GameServer server;
    protected GameActivity game;

    @Before
    public void startHost() throws Exception {
        server = new GameServer();
        // Port 0 picks a free port, and the gateway property is set before restartApp builds the
        // activity, so the SDK uses the test server from its first request.
        server.start(0);
        System.setProperty(HttpUtils.GATEWAY, server.gateway());
        AppEventsLogger.events.clear();
        AppsFlyerLib.events.clear();
        // These static lists are cleared here and not in restartApp, so the billing state survives
        // the mid-test restarts that some tests rely on.
        BillingClient.history.clear();
        BillingClient.launched.clear();
        BillingClient.consumed.clear();
        BillingClient.acknowledged.clear();
        restartApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Drops the SDK's static state, as a new process would, and opens the game anew. */
    protected void restartApp() throws Exception {
        UnityPlayer.messages.clear();
        // Nulling the loader's imp and the UserManager singleton forces both to be rebuilt on next
        // use, and SQLFunction's cached content and message ids are reset for the same reason.
        setStatic(SDKLoader.class, "imp", null);
        setStatic(UserManager.class, "sharedUserManager", null);
        SQLFunction.content = null;
        SQLFunction.MESSAGE_ID = 0;
        SQLFunction.MAX_MSG_ID = 0;
        // setup drives the activity through create, start and resume.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline uses the wall clock because requests run on real threads, so looper time
        // alone would not let them finish.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        // A last check after the deadline lets a condition that became true during the final sleep
        // still pass.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** The java.util.Timer threads alive now. */
    protected static Set<Thread> liveTimers() {
        // java.util.Timer names its threads Timer-N, so this prefix finds them.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-") && t.isAlive()).collect(Collectors.toSet());
    }

    /** Lets pending requests and main-thread work finish. */
    protected static void settle() throws InterruptedException {
        // Twenty rounds of idle plus a 15 ms sleep, about 300 ms, for cases with no condition to
        // wait on.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(15);
        }
    }

    /** The payload of the latest message to MainGame.method, or null. */
    protected static String unity(String method) {
        // The loop keeps the last match, so a method sent more than once yields its newest
        // payload.
        String found = null;
        // Iteration holds the list's lock, so messages added from other threads cannot change the
        // list while it is read.
        synchronized (UnityPlayer.messages) {
            for (String m : UnityPlayer.messages) {
                if (m.startsWith("MainGame." + method + " ")) {
                    found = m.substring(("MainGame." + method + " ").length());
                }
            }
        }
        return found;
    }

    protected boolean received(String prefix) {
        synchronized (server.received) {
            return server.received.stream().anyMatch(line -> line.startsWith(prefix));
        }
    }

    /**
     * Unlike a bare init, this also waits until Unity has received SDKLoginSuccess.
     */
    protected void initAndLogin() throws Exception {
        CallMethod.init(game);
        waitFor("init", () -> unity("SDKInitSuccess") != null);
        CallMethod.YoFiSDKLogin();
        waitFor("login", () -> unity("SDKLoginSuccess") != null);
    }
}
