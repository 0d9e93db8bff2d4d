/*
 * Tests of SDK start-up and guest login, as seen from Unity and from the test server. Each test
 * either drives CallMethod and reads its results back as MainGame messages through unity(), or
 * calls YoFiSDK directly with callbacks that record the code they receive. Server traffic is
 * checked through received(). restartApp between two logins acts as a new process, so the second
 * login has to come from stored data.
 */
package com.brinefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.brinefen.fossilunitysdk.CallMethod;
import com.brinefen.sdk.imp.middle.manager.UserManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class InitLoginTest extends SdkTestBase {

    @Test
    public void initReportsToServerAndUnity() throws Exception {
        CallMethod.init(game);
        // Init success can reach Unity before every report is sent, so the reports are awaited
        // separately.
        waitFor("init", () -> unity("SDKInitSuccess") != null);
        waitFor("reports", () -> received("report/deviceModel") && received("gameConfig/update") && received("report/sdkStage"));
        assertTrue(received("gameConfig/getState"));
        // Among all recorded lines there must be a stage report carrying stage=10.
        assertTrue(server.received.stream().anyMatch(l -> l.startsWith("report/sdkStage") && l.contains("stage=10")));
    }

    @Test
    public void initWithoutNetworkFails() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the SDK sees no connection, and the assertion right after
        // init expects the failure to be reported at once, with no looper run in between.
        shadowOf(cm).setActiveNetworkInfo(null);
        AtomicInteger failed = new AtomicInteger();
        YoFiSDK.init(game, new SDKInitCallback() {
            public void onSuccess(String params) { }
            public void onFailed(int failCode) { failed.set(failCode); }
            public void onPromotionalPackages(ArrayList<String> packages) { }
        });
        assertEquals(-1000, failed.get());
    }

    @Test
    public void guestLoginCreatesAccountAndReusesItAfterRestart() throws Exception {
        initAndLogin();
        String token = unity("SDKLoginSuccess");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Welcome back, Player"));
        String nickname = UserManager.instance().getNickname();
        String device = UserManager.instance().getDefaultUser();
        // The username kept in the LittleSDKUser preferences must differ from the device-based
        // default user, so the created account is stored apart from the device login name.
        String stored = game.getSharedPreferences("LittleSDKUser", 0).getString("username", "");
        assertFalse(stored.isEmpty());
        assertNotEquals(device, stored);
        // put and remove write straight through to the LittleSDKAllUser preferences, checked there
        // by key.
        UserManager.instance().put("ann", "secret");
        assertTrue(game.getSharedPreferences("LittleSDKAllUser", 0).contains("ann"));
        UserManager.instance().remove("ann");
        assertFalse(game.getSharedPreferences("LittleSDKAllUser", 0).contains("ann"));

        restartApp();
        initAndLogin();
        // The first login's payload is kept so that the wait ends only when the second login's
        // payload differs from it.
        waitFor("second login", () -> !token.equals(unity("SDKLoginSuccess")));
        assertEquals(nickname, UserManager.instance().getNickname());
        // Both logins send the same device-based loginName, which shows the account was reused and
        // not registered again.
        assertEquals(2, server.received.stream().filter(l -> l.startsWith("player/login") && l.contains("loginName=" + device)).count());
    }

    @Test
    public void loginFailureShowsErrorAndTellsUnity() throws Exception {
        CallMethod.init(game);
        waitFor("init", () -> unity("SDKInitSuccess") != null);
        settle();
        // Stopping the server after init makes the login request fail at the network level.
        server.stop();
        // Timer threads alive before the login are recorded, so the last wait can tell whether the
        // loading dialog's timer ended together with the failure.
        Set<Thread> timers = liveTimers();
        CallMethod.YoFiSDKLogin();
        waitFor("error toast", () -> "Network error, please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(unity("SDKLoginSuccess"));
        assertEquals("1", unity("SDKLoginFailed"));
        // containsAll holds once no timer thread is alive beyond those seen before the login.
        waitFor("the loading dialog's timer to end with it", () -> timers.containsAll(liveTimers()));
    }

    @Test
    public void loginBeforeInitFails() {
        AtomicInteger failed = new AtomicInteger();
        // Login without init must fail through the callback right away, because no wait comes
        // before the assertion.
        YoFiSDK.login(game, new OnLoginCallback() {
            public void onLoginSuccess(String result) { }
            public void onLoginFailed(int errorCode) { failed.set(errorCode); }
            public void onLogoutSuccess(String result) { }
            public void onHaveNewMessages() { }
        });
        assertEquals(64532, failed.get());
    }
}
