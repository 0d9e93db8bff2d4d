/*
 * Tests of the update flow and the pieces it uses: the update prompt at init, the
 * ContainerActivity update screen, SDKLoader's jar copy and download, and an RPC GET. The test
 * server's newest-version setting picks the prompt. With 1 the prompt is optional and holds back
 * login until answered; with 2 it is forced and shows again after each download click. Each
 * SDKLoader step changes the files the server serves, moving from a matching jar to a newer one,
 * then an empty file and finally a stopped server.
 */
package com.brinefen.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.NinePatchDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.brinefen.fossilunitysdk.CallMethod;
import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.web.RPC;
import com.brinefen.sdk.widget.WidgetUtil;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class UpdateTest extends SdkTestBase {

    private AlertDialog initWithUpdate(int need) throws Exception {
        server.setNewestVersion("2.0.0", need);
        CallMethod.init(game);
        waitFor("update prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // Title and message are read through the shadow, since AlertDialog has no getters for
        // them.
        assertEquals("Notice：", shadowOf(prompt).getTitle().toString());
        assertEquals("A new version of the game is available.", shadowOf(prompt).getMessage().toString());
        return prompt;
    }

    @Test
    public void optionalUpdateBlocksLoginUntilAnswered() throws Exception {
        AlertDialog prompt = initWithUpdate(1);
        CallMethod.YoFiSDKLogin();
        // settle gives a login request time to go out, and none may go while the prompt is
        // unanswered.
        settle();
        assertFalse(received("player/login"));
        assertEquals("Update now", prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Declining the optional update releases login.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        CallMethod.YoFiSDKLogin();
        waitFor("login", () -> unity("SDKLoginSuccess") != null);
    }

    @Test
    public void forcedUpdateOpensTheUrlAndAsksAgain() throws Exception {
        AlertDialog prompt = initWithUpdate(2);
        // The forced prompt hides its negative button, leaving no way past it except updating.
        assertEquals(View.GONE, prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The download address is the gateway plus files/game.apk.
        assertEquals(server.gateway() + "files/game.apk", view.getDataString());
        // After the click a new prompt is showing in place of the old one, so opening the link
        // does not get past a forced update.
        assertNotSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private ContainerActivity updateScreen(int type) {
        // The intent opens ContainerActivity with function code 0x11, the update type and the
        // download URL as extras.
        Intent intent = new Intent(game, ContainerActivity.class).putExtra("FUNCTION_CODE", 0x11)
                .putExtra("UPDATE_TYPE", type).putExtra("DOWNLOAD_URL", "http://example/game.apk");
        return Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
    }

    private static Button button(ContainerActivity a, String id) {
        // Looks up the view id by its resource name in the activity's package.
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    private static float[] filter(Button button) {
        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) ((NinePatchDrawable) button.getBackground().getCurrent()).getPaint().getColorFilter()).getColorMatrix(matrix);
        return matrix.getArray();
    }

    @Test
    public void updateScreenButtonsFollowTheType() throws Exception {
        CallMethod.init(game);
        waitFor("init", () -> unity("SDKInitSuccess") != null);
        ContainerActivity optional = updateScreen(1);
        // Type 1 shows btn_cancel and hides btn_sure, while type 2 below hides btn_ok instead.
        assertEquals(View.VISIBLE, button(optional, "btn_cancel").getVisibility());
        assertEquals(View.GONE, button(optional, "btn_sure").getVisibility());
        Button ok = button(optional, "btn_ok");
        // Touches are dispatched directly, and with a delta of 0 the filter must equal the pressed
        // matrix exactly after the down event and the released one after the cancel.
        ok.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertArrayEquals(WidgetUtil.BUTTON_PRESSED, filter(ok), 0f);
        ok.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        assertArrayEquals("a cancelled touch releases the button", WidgetUtil.BUTTON_RELEASED, filter(ok), 0f);
        ok.performClick();
        // OK opens the store page for the host's package and closes the screen.
        assertEquals("market://details?id=com.brinefen.example", shadowOf(optional).getNextStartedActivity().getDataString());
        assertTrue(optional.isFinishing());

        ContainerActivity cancelled = updateScreen(1);
        button(cancelled, "btn_cancel").performClick();
        assertTrue(cancelled.isFinishing());
        // Cancelling the optional update screen must leave login working.
        CallMethod.YoFiSDKLogin();
        waitFor("login", () -> unity("SDKLoginSuccess") != null);

        ContainerActivity forced = updateScreen(2);
        assertEquals(View.GONE, button(forced, "btn_ok").getVisibility());
        button(forced, "btn_sure").performClick();
        assertNotNull(shadowOf(forced).getNextStartedActivity());
        // The forced screen's button starts an activity, but the screen stays open.
        assertFalse(forced.isFinishing());
    }

    @Test
    public void sdkJarIsCopiedComparedAndDownloaded() throws Exception {
        CallMethod.init(game);
        waitFor("init", () -> unity("SDKInitSuccess") != null);
        // prepare leaves a non-empty libs/pro.jar in the app's private storage, which the update
        // steps below compare against.
        assertTrue(SDKLoader.instance().prepare(game));
        File jar = new File(game.getDir("libs", Context.MODE_PRIVATE), "pro.jar");
        assertTrue(jar.length() > 0);
        AtomicInteger done = new AtomicInteger(-1);
        SDKLoader.Callback callback = new SDKLoader.Callback() {
            public void onSuccess() { done.set(0); }
            public void onFailed(int code) { done.set(code); }
        };

        // When the server holds the same bytes, update succeeds without changing the file; when it
        // holds new bytes, update downloads them and replaces pro.jar.
        server.putFile("pro.jar", Files.readAllBytes(jar.toPath()));
        SDKLoader.instance().update(game, callback);
        waitFor("same jar", () -> done.get() == 0);

        byte[] newer = "a newer SDK jar".getBytes();
        server.putFile("pro.jar", newer);
        done.set(-1);
        SDKLoader.instance().update(game, callback);
        waitFor("downloaded", () -> done.get() == 0);
        assertEquals("a newer SDK jar", new String(Files.readAllBytes(jar.toPath())));

        // a file sent without a length fails the dialog, which stops there and closes
        server.putFile("empty.jar", new byte[0]);
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        // The dialog fetches the listed URLs into the listed names in order. The empty first file
        // must fail it with the one expected code, so next.jar is never fetched and onSuccess is
        // never called.
        SDKLoader.DownloadDialog dialog = new SDKLoader.DownloadDialog(game,
                Arrays.asList(server.gateway() + "files/empty.jar", server.gateway() + "files/pro.jar"), Arrays.asList("empty.jar", "next.jar"),
                new SDKLoader.Callback() {
                    public void onSuccess() { calls.add("ok"); }
                    public void onFailed(int code) { calls.add("failed " + code); }
                });
        dialog.show();
        waitFor("download failed", () -> !calls.isEmpty());
        // settle after the first callback gives any further call time to appear, so the
        // one-element list shows the dialog stopped.
        settle();
        assertEquals(Arrays.asList("failed 64526"), calls);
        assertFalse(dialog.isShowing());

        server.stop();
        done.set(-1);
        SDKLoader.instance().update(game, callback);
        // With the server stopped, the test expects update to report -3 to the callback.
        waitFor("server down", () -> done.get() == -3);
    }

    @Test
    public void rpcGetSendsItsParameters() throws Exception {
        CallMethod.init(game);
        waitFor("init", () -> unity("SDKInitSuccess") != null);
        List<String> results = Collections.synchronizedList(new ArrayList<>());
        RPC.Callback callback = new RPC.Callback() {
            public void onSuccess(JSONObject json, Header[] headers) { results.add("ok"); }
            public void onFailure(int code, String err) { results.add("failed " + code); }
        };
        // The parameters reach the server as fields of the request line, as the gameId=7 check
        // shows, and the boolean argument is false in both calls.
        RPC.get(server.gateway() + "gameConfig/getState", new JSONObject().put("gameId", "7").put("accessToken", "t1"), false, callback);
        waitFor("answer", () -> results.size() == 1);
        assertEquals("ok", results.get(0));
        assertTrue(received("gameConfig/getState gameId=7"));
        // A null parameter object must still produce a request that succeeds.
        RPC.get(server.gateway() + "gameConfig/getState", null, false, callback);
        waitFor("answer without parameters", () -> results.size() == 2);
        assertEquals("ok", results.get(1));
    }
}
