/*
 * Robolectric tests of the SDK's standalone screens. They cover the splash screen's permission
 * request and its start of the game activity named in meta-data, the web pay page and how its page
 * result reaches the pay callback, and the download page that saves an APK to the public Downloads
 * folder and opens it through a FileProvider Uri. Each test builds the activity directly with
 * setup() and drives it through its public callbacks or the WebView shadow. It then checks started
 * intents, toasts and whether the screen finished.
 */
package com.brinefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.brinefen.example.GameActivity;
import com.brinefen.fossilunitysdk.CallMethod;
import com.brinefen.sdk.activity.DownloadView;
import com.brinefen.sdk.activity.SplashActivity;
import com.brinefen.sdk.activity.WebPayView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class HostScreensTest extends SdkTestBase {
    /**
     * The permissions handed back to the splash, with grant results given in the same order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    @Test
    public void splashAsksPermissionsThenStartsTheGame() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash asks with request code 1, and the results below are replayed with that code.
        assertEquals(1, shadowOf(splash).getLastRequestedPermission().requestCode);
        shadowOf(splash).clearNextStartedActivities();
        // All three granted (0 is PERMISSION_GRANTED): the game activity starts and the splash
        // finishes.
        splash.onRequestPermissionsResult(1, PERMISSIONS, new int[]{0, 0, 0});
        waitFor("game started", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(GameActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        SplashActivity denied = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A single denial kills the app's process.
        denied.onRequestPermissionsResult(1, PERMISSIONS, new int[]{0, PackageManager.PERMISSION_DENIED, 0});
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void splashWithoutGameActivityAsksForTheSetting() throws Exception {
        // Granting up front lets the splash go on without asking. Removing its meta-data leaves it
        // with no game activity to start, so it toasts the setting it needs and starts nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ActivityInfo info = game.getPackageManager().getActivityInfo(new ComponentName(game, SplashActivity.class), PackageManager.GET_META_DATA);
        info.metaData = null;
        shadowOf(game.getPackageManager()).addOrUpdateActivity(info);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Set meta-data YoFiGame.MainActivity.Path"));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void webPayReportsThePageResult() throws Exception {
        initAndLogin();
        List<String> results = new ArrayList<>();
        PayCallback callback = new PayCallback() {
            public void onSuccess(String result) { results.add("ok " + result); }
            public void onFailed(int errorCode, String message) { results.add("failed " + errorCode); }
        };
        // An empty PayInfo is refused through callback. The later pay pages report to this same
        // callback, as the results show.
        YoFiSDK.pay(game, new com.brinefen.sdk.imp.middle.data.PayInfo(), callback);
        waitFor("order refused", () -> !results.isEmpty());
        results.clear();
        // With BOTH_H5 true the page loads the h5 index for the order. With false it loads the h5
        // page with PAY_TYPE as payChannelId.
        Intent intent = new Intent(game, WebPayView.class).putExtra("APP_ORDER_ID", "ORD7").putExtra("BOTH_H5", true).putExtra("PAY_TYPE", 2);
        WebPayView pay = Robolectric.buildActivity(WebPayView.class, intent).setup().get();
        WebView web = pay.findViewById(pay.getResources().getIdentifier("wv_pay", "id", pay.getPackageName()));
        assertEquals("http://hk.sdk.gateway.example/sdk/api/v1/pay/h5/index?orderId=ORD7", shadowOf(web).getLastLoadedUrl());
        // Code 0 from the page is success, reported as "pay success" once the close button is
        // pressed.
        pay.payResult("{\"code\":0}");
        settle();
        pay.findViewById(pay.getResources().getIdentifier("btn_close", "id", pay.getPackageName())).performClick();
        assertEquals("ok pay success", results.get(0));
        assertTrue(pay.isFinishing());

        intent.putExtra("BOTH_H5", false);
        WebPayView second = Robolectric.buildActivity(WebPayView.class, intent).setup().get();
        WebView web2 = second.findViewById(second.getResources().getIdentifier("wv_pay", "id", second.getPackageName()));
        assertEquals("http://hk.sdk.gateway.example/sdk/api/v1/pay/h5?orderId=ORD7&payChannelId=2", shadowOf(web2).getLastLoadedUrl());
        // A weixin link without WeChat installed gives a toast instead of leaving the page.
        shadowOf(web2).getWebViewClient().shouldOverrideUrlLoading(web2, "weixin://wap/pay?prepay=1");
        assertEquals("Please install WeChat to pay.", ShadowToast.getTextOfLatestToast());
        // A non-zero code is reported as failure -1 when the page is left with Back. Other keys
        // are not handled.
        second.payResult("{\"code\":5}");
        settle();
        assertFalse(second.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("failed -1", results.get(1));
        assertTrue(second.isFinishing());
    }

    @Test
    public void apkIsDownloadedAndOpenedThroughTheFileProvider() throws Exception {
        // Only init runs here; the download page needs no login.
        CallMethod.init(game);
        waitFor("init", () -> unity("SDKInitSuccess") != null);
        // as on a device, the public folders lie in the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // 50,000 zero bytes are served as game.apk, and the saved file must have exactly that
        // size.
        byte[] apk = new byte[50000];
        server.putFile("game.apk", apk);
        String url = server.gateway() + "files/game.apk";
        DownloadView download = Robolectric.buildActivity(DownloadView.class, new Intent(game, DownloadView.class).putExtra("DOWNLOAD_URL", url))
                .setup().get();
        WebView web = download.findViewById(download.getResources().getIdentifier("wv_download", "id", download.getPackageName()));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The download is started by hand with the APK mime type and a file name in the content
        // disposition.
        shadowOf(web).getDownloadListener().onDownloadStart(url, "agent", "attachment; filename=game.apk", "application/vnd.android.package-archive", apk.length);
        waitFor("opened", () -> shadowOf(download).peekNextStartedActivity() != null);
        Intent open = shadowOf(download).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        Uri uri = open.getData();
        // The view intent carries a content Uri of the app's FileProvider authority rather than a
        // file path.
        assertEquals("com.brinefen.example.fileprovider", uri.getAuthority());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "game.apk");
        assertEquals(apk.length, Files.size(saved.toPath()));
        assertTrue(download.isFinishing());

        // With the server stopped the download fails: the page finishes and opens nothing.
        server.stop();
        DownloadView failed = Robolectric.buildActivity(DownloadView.class, new Intent(game, DownloadView.class).putExtra("DOWNLOAD_URL", url))
                .setup().get();
        WebView web2 = failed.findViewById(failed.getResources().getIdentifier("wv_download", "id", failed.getPackageName()));
        shadowOf(web2).getDownloadListener().onDownloadStart(url, "agent", "attachment; filename=game.apk", "application/vnd.android.package-archive", apk.length);
        waitFor("closed", failed::isFinishing);
        assertNull(shadowOf(failed).getNextStartedActivity());
    }
}
