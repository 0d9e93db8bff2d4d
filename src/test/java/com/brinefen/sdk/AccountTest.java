/*
 * Robolectric tests of account switching and binding through the account menu. Each test logs in a
 * guest, binds an email, Google or Facebook account, then plays a second device by clearing stored
 * preferences and logging in again, and switches to or force-binds that account. Screens are not
 * launched for real: start() builds a ContainerActivity from the intent the previous screen
 * started, and signIn() answers a sign-in request with a token extra, so clicks and starts must
 * follow the app's order. The recorder callback appends one word per outcome to results, which
 * tests poll and clear between phases.
 */
package com.brinefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brinefen.fossilunitysdk.CallMethod;
import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.imp.middle.view.SwitchView;
import com.brinefen.sdk.utils.CommonUtils;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class AccountTest extends SdkTestBase {
    /**
     * Outcomes in arrival order: "switch", "bind" or "failed " plus the code. Tests wait on
     * contains() and clear the list before a phase whose outcomes they count exactly.
     */
    private final List<String> results = new ArrayList<>();
    private final OnSwitchCallback recorder = new OnSwitchCallback() {
        public void onSwitchSuccess(String result) { results.add("switch"); }
        public void onBindSuccess(String result) { results.add("bind"); }
        public void onSwitchFailed(int failCode) { results.add("failed " + failCode); }
    };

    /**
     * Intent that built the newest screen in start(). The switch test feeds the switch screen's
     * result back to the menu with it, because receiveResult matches the original request intent.
     */
    private Intent lastStarted;

    private ContainerActivity start(Activity from) {
        // Takes, and so consumes, the next intent the source activity started. setup() runs
        // create, start and resume, so the new screen's views can be clicked at once.
        Intent intent = lastStarted = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
    }

    private static <T extends View> T view(Activity a, String id) {
        // Views are looked up by resource name at run time. When no view has the id, the result is
        // null, which dialogWith waits on.
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    private static <T extends View> T view(Dialog d, String id) {
        return d.findViewById(d.getContext().getResources().getIdentifier(id, "id", d.getContext().getPackageName()));
    }

    /**
     * Account menu from the last openAccountScreen call; the switch test checks that it closes
     * once it gets the switch screen's close result.
     */
    private ContainerActivity menu;

    /** Opens the menu as YoFiSDKSwtichAccount does, then its switch (1) or bind (3) screen. */
    private ContainerActivity openAccountScreen(int code) throws Exception {
        // Registers recorder and starts the menu from the game activity; the menu carries function
        // code 2.
        YoFiSDK.switchAccount(recorder);
        menu = start(game);
        assertEquals(2, menu.getFunctionCode());
        // Code 1 clicks the switch button and any other code the bind button. The screen started
        // next must carry that same code.
        view(menu, code == 1 ? "btn_switch" : "btn_bind").performClick();
        ContainerActivity screen = start(menu);
        assertEquals(code, screen.getFunctionCode());
        return screen;
    }

    /** A second device: another guest player. */
    private void newDevice() throws Exception {
        // Clears the three preference files by name before the restart, so the next login yields a
        // different guest. The switch test asserts this through the nickname.
        for (String prefs : new String[]{"YoFiSdk", "LittleSDKUser", "LittleSDKAllUser"}) {
            game.getSharedPreferences(prefs, 0).edit().clear().commit();
        }
        restartApp();
        initAndLogin();
    }

    private void signIn(ContainerActivity screen, String button, String extra, String token) throws Exception {
        view(screen, button).performClick();
        // Takes the intent the button started for a result and answers it with RESULT_OK and the
        // token under the given extra key, as the provider's sign-in would. settle() then lets the
        // follow-up work run.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(extra, token));
        settle();
    }

    /** The newest shown dialog once it is the one holding the view (a loading dialog may come between). */
    private static Dialog dialogWith(String id) throws InterruptedException {
        // A loading dialog can be the newest one for a while, so this polls until the newest shown
        // dialog holds the wanted view.
        waitFor("dialog with " + id, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && view(ShadowDialog.getLatestDialog(), id) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog d, String id, String text) {
        ((TextView) view(d, id)).setText(text);
    }

    private static String error(Dialog d) {
        // Form checks report their message in this error view of the dialog.
        return ((TextView) view(d, "error_textview")).getText().toString();
    }

    @Test
    public void switchByEmailLogsIntoThatPlayerNextTime() throws Exception {
        // First phase: bind an email to the first guest, using a password, its repeat and the
        // verification code the server issued for that address.
        initAndLogin();
        String first = UserManager.instance().getNickname();
        ContainerActivity bind = openAccountScreen(3);
        view(bind, "btn_email").performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        type(input, "email_edit", "a@example.com");
        view(input, "btn_alert_next").performClick();
        Dialog register = dialogWith("verification_code_edit");
        type(register, "password_edit", "secret1");
        type(register, "repeat_password_edit", "secret1");
        type(register, "verification_code_edit", server.verificationCode("a@example.com"));
        view(register, "btn_alert_ok").performClick();
        waitFor("bound", () -> results.contains("bind"));

        // Second phase on a new device. Email login rejects a malformed address, then a
        // 5-character password (the range is 6 to 20), before the real login switches.
        newDevice();
        assertNotEquals(first, UserManager.instance().getNickname());
        ContainerActivity screen = openAccountScreen(1);
        view(screen, "btn_email").performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        type(login, "email_edit", "not-an-email");
        view(login, "btn_ok").performClick();
        assertEquals("Please enter a correct email address.", error(login));
        type(login, "email_edit", "a@example.com");
        type(login, "password_edit", "12345");
        view(login, "btn_ok").performClick();
        assertEquals("Please enter a correct password(6 to 20 characters)", error(login));
        type(login, "password_edit", "secret1");
        view(login, "btn_ok").performClick();
        waitFor("switched", () -> results.contains("switch"));
        assertTrue(screen.isFinishing());
        // The switch screen finishes with RESULT_CLOSE. Handing that result to the menu through
        // the original request intent must close the menu as well.
        assertEquals(SwitchView.RESULT_CLOSE, shadowOf(screen).getResultCode());
        shadowOf(menu).receiveResult(lastStarted, SwitchView.RESULT_CLOSE, null);
        assertTrue(menu.isFinishing());

        // Keeps the last value sent to Unity for login success, so the next login counts only once
        // that value changes. It must then bring back the first player's nickname.
        String token = unity("SDKLoginSuccess");
        CallMethod.YoFiSDKLogin();
        waitFor("login as the switched player", () -> !token.equals(unity("SDKLoginSuccess")));
        assertEquals(first, UserManager.instance().getNickname());
    }

    @Test
    public void googleAndFacebookSwitchGoThroughTheAlreadyBoundDialog() throws Exception {
        // Binds Google, then Facebook, with fixed tokens. A bound provider's button is disabled,
        // and the SDK's bind flags turn true.
        initAndLogin();
        String first = UserManager.instance().getNickname();
        ContainerActivity bind = openAccountScreen(3);
        signIn(bind, "btn_google", GoogleSignIn.EXTRA_ID_TOKEN, "google-1");
        waitFor("google bound", () -> results.contains("bind"));
        assertFalse(view(bind, "btn_google").isEnabled());
        assertTrue(YoFiSDK.getIsBindGoogle());
        signIn(bind, "btn_facebook", LoginManager.EXTRA_TOKEN, "fb-1");
        waitFor("facebook bound", () -> YoFiSDK.getIsBindFacebook());
        assertTrue(CallMethod.YoFiSDKGetInBind());

        newDevice();
        ContainerActivity screen = openAccountScreen(1);
        // An unknown Google token gives a toast and nothing else. The bound Facebook token opens
        // an alert asking to switch, and accepting it switches.
        signIn(screen, "btn_google", GoogleSignIn.EXTRA_ID_TOKEN, "google-unknown");
        waitFor("unknown token toast", () -> "This account is not bound to any player.".equals(ShadowToast.getTextOfLatestToast()));
        signIn(screen, "btn_facebook", LoginManager.EXTRA_TOKEN, "fb-1");
        waitFor("already bound dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog bound = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This Facebook account is already bound to a player. Switch to it?",
                shadowOf(bound).getMessage().toString());
        bound.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("switched", () -> results.contains("switch"));
        // After the switch, the stored password equals the md5 of the default user.
        assertEquals(CommonUtils.instance().md5(UserManager.instance().getDefaultUser()), UserManager.instance().getPassword());
        CallMethod.YoFiSDKLogin();
        waitFor("login as the first player", () -> first.equals(UserManager.instance().getNickname()));
    }

    @Test
    public void bindingAnotherPlayersAccountAsksThenMovesIt() throws Exception {
        // The register dialog checks fields in a fixed order, one message per click: password
        // present, at least 6 characters, repeat present, code present, then the two passwords
        // equal. Only after all of these is the code sent, and the server answers the made-up code
        // as wrong.
        initAndLogin();
        ContainerActivity bind = openAccountScreen(3);
        signIn(bind, "btn_google", GoogleSignIn.EXTRA_ID_TOKEN, "google-2");
        waitFor("google bound", () -> results.contains("bind"));
        view(bind, "btn_email").performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        type(input, "email_edit", "b@example.com");
        view(input, "btn_alert_next").performClick();
        Dialog register = dialogWith("verification_code_edit");
        view(register, "btn_alert_ok").performClick();
        assertEquals("Please enter a correct password(6 to 20 characters)", error(register));
        type(register, "password_edit", "abc");
        view(register, "btn_alert_ok").performClick();
        assertEquals("The password needs 6 or more characters.", error(register));
        type(register, "password_edit", "secret2");
        view(register, "btn_alert_ok").performClick();
        assertEquals("Please repeat the password.", error(register));
        type(register, "repeat_password_edit", "secret3");
        view(register, "btn_alert_ok").performClick();
        assertEquals("Please enter the verification code.", error(register));
        type(register, "verification_code_edit", "000000");
        view(register, "btn_alert_ok").performClick();
        assertEquals("The two passwords differ.", error(register));
        type(register, "repeat_password_edit", "secret2");
        view(register, "btn_alert_ok").performClick();
        waitFor("wrong code", () -> "Wrong verification code.".equals(error(register)));
        type(register, "verification_code_edit", server.verificationCode("b@example.com"));
        view(register, "btn_alert_ok").performClick();
        waitFor("email bound", () -> YoFiSDK.getIsBindEmail());

        // On a new device, binding the same email asks for its password in a dialog titled with
        // the address. It then asks to move the account from the other player, and confirming
        // binds it here and disables the email button.
        newDevice();
        // Cleared so that the first phase's "bind" cannot satisfy the forced-bind wait.
        results.clear();
        ContainerActivity other = openAccountScreen(3);
        view(other, "btn_email").performClick();
        Dialog input2 = ShadowDialog.getLatestDialog();
        assertEquals("Your email", ((TextView) view(input2, "email_edit")).getHint().toString());
        type(input2, "email_edit", "b@example.com");
        view(input2, "btn_alert_next").performClick();
        Dialog password = dialogWith("title");
        assertEquals("b@example.com", ((TextView) view(password, "title")).getText().toString());
        type(password, "password_edit", "secret2");
        view(password, "btn_alert_next").performClick();
        Dialog confirm = dialogWith("content_textview");
        assertEquals("This account is bound to another player. Bind it to this player instead?",
                ((TextView) view(confirm, "content_textview")).getText().toString());
        view(confirm, "btn_alert_next").performClick();
        waitFor("forced bind", () -> results.contains("bind"));
        assertTrue(YoFiSDK.getIsBindEmail());
        assertFalse(view(other, "btn_email").isEnabled());

        // Cleared again so the final check can require exactly one "bind" from moving the Google
        // account, with no failure recorded.
        results.clear();
        signIn(other, "btn_google", GoogleSignIn.EXTRA_ID_TOKEN, "google-2");
        Dialog googleConfirm = dialogWith("content_textview");
        view(googleConfirm, "btn_alert_next").performClick();
        waitFor("forced google bind", () -> !view(other, "btn_google").isEnabled());
        assertEquals(List.of("bind"), results);
        assertTrue(YoFiSDK.getIsBindGoogle());
    }
}
