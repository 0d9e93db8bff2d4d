/*
 * Robolectric tests of the SDK's simple getters, its logout and the two Unity helper calls, each
 * run against the test server and fresh SDK state from SdkTestBase. The getter and logout tests go
 * through initAndLogin first. The helper test only calls CallMethod.init, since a toast and a
 * closing dialog need no session.
 */
package com.brinefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brinefen.fossilunitysdk.CallMethod;
import com.brinefen.sdk.imp.middle.manager.UserManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class InfoTest extends SdkTestBase {

    @Test
    public void gettersGiveManifestDeviceAndLoginValues() throws Exception {
        initAndLogin();
        // The version, app id, key and channel are fixed values of the example host's setup, so
        // changing that setup means changing these expectations.
        assertEquals("1.0.18", YoFiSDK.getVersion());
        assertEquals("yofi-example", YoFiSDK.getAppId());
        assertEquals("example-app-key", YoFiSDK.getAppKey());
        assertEquals(3, YoFiSDK.getAppChannel());
        assertEquals(android.os.Build.MODEL, YoFiSDK.getModel());
        assertEquals(android.os.Build.VERSION.RELEASE, YoFiSDK.getOS());
        // The expected language_country form relies on Robolectric's default en_US locale.
        assertEquals("en_US", YoFiSDK.getLanguage(game));
        assertFalse(YoFiSDK.getImei(game).isEmpty());
        assertFalse(YoFiSDK.getIsBind());
        assertFalse(CallMethod.YoFiSDKGetInBind());
    }

    @Test
    public void logoutEndsTheSessionOnServerAndDevice() throws Exception {
        initAndLogin();
        // A login must leave a default user behind, or the empty check after logout would prove
        // nothing.
        assertNotEquals("", UserManager.instance().getDefaultUser());
        YoFiSDK.logout();
        waitFor("loginOut", () -> received("playerCenter/loginOut"));
        assertEquals("", UserManager.instance().getDefaultUser());
        // restartApp drops the UserManager singleton, so init here reloads it from storage; the
        // empty default user shows that logout cleared what was stored as well as what was in
        // memory.
        restartApp();
        UserManager.instance().init(game);
        assertEquals("", UserManager.instance().getDefaultUser());
    }

    @Test
    public void unityHelpersShowToastAndClosingDialog() throws Exception {
        CallMethod.init(game);
        CallMethod.showMessage("hello from Unity");
        settle();
        assertEquals("hello from Unity", ShadowToast.getTextOfLatestToast());
        CallMethod.showAlertView();
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The game will close now.", ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button must finish the host activity, and settle lets the click's work run
        // on the main looper before isFinishing is checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(game.isFinishing());
    }
}
