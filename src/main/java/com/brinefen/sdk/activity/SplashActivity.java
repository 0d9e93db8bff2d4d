/*
 * Shows a splash image from the app's assets, then opens the activity whose class name is stored
 * in this activity's manifest meta-data under YoFiGame.MainActivity.Path. On API levels above
 * Lollipop it first requests storage and phone-state permissions if external read access is not
 * yet granted. The timer starts only once every requested permission is granted, and any denial
 * kills the process. The timer sleeps two seconds on a worker thread and then passes control back
 * to the main thread through mHandler with message 0.
 */
package com.brinefen.sdk.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.brinefen.sdk.notchlib.NotchScreenManager;
import com.brinefen.sdk.utils.ToastUtils;

import java.io.InputStream;

/**
 * Splash Activity， 用于显示闪屏（Splash Screen）
 */
public class SplashActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback{
    /**
     * All three permissions are requested together, although onCreate checks only
     * READ_EXTERNAL_STORAGE before deciding to ask.
     */
    @SuppressLint("InlinedApi")
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,

            Manifest.permission.READ_PHONE_STATE };

    /**
     * The same code is matched in onRequestPermissionsResult to recognise this request.
     */
    private static int REQUEST_PERMISSION_CODE = 1;

    private ImageView imageView;

    private AssetManager assetManager = null;

    /**
     * Holds "empty" when the meta-data key is missing, and the handler treats that value as
     * "nothing to launch".
     */
    private String targetClassName;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Log.d("YoFiSdk", "targetClassName = " + targetClassName);
                    // When no target is configured, a toast is shown and the splash stays open
                    // with no navigation and no finish.
                    if (targetClassName.equals("empty")) {
                        ToastUtils.show(SplashActivity.this, getResources().getString(getResources().getIdentifier("check_splash", "string", getPackageName())));
                        return;
                    }
                    Intent intent = new Intent();
                    // The target class is resolved inside this app's own package, so the meta-data
                    // must name an activity declared in this app.
                    intent.setClassName(SplashActivity.this, targetClassName);
                    startActivity(intent);
                    SplashActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns null when the component cannot be found; metaData is also null when the activity
     * declares no meta-data.
     */
    private Bundle getActivityMetaDataBundle(PackageManager pm, ComponentName cn) {
        ActivityInfo ai;
        try {
            ai = pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
            return ai.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getMetaDataBundle", e.getMessage(), e);
        }
        return null;
    }

    private String getMetaDataStringFromActivity(String key, String defaultValue) {
        Bundle localBundle = getActivityMetaDataBundle(getPackageManager(), getComponentName());
        if ((localBundle != null) && (localBundle.containsKey(key))) {
            // Bundle.getString yields null when the value stored under the key is not a string.
            return localBundle.getString(key);
        }
        return defaultValue;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("splash", "layout", getPackageName()));
        imageView = (ImageView) findViewById(getResources().getIdentifier("splash_imageview", "id", getPackageName()));

        // 读启动图像
        assetManager = getAssets();
        try {
            // The image must be at assets/splash_image/splash.png; any failure is swallowed and
            // leaves the ImageView empty.
            InputStream in = assetManager.open("splash_image/splash.png");
            Bitmap bmp = BitmapFactory.decodeStream(in);
            imageView.setImageBitmap(bmp);
            in.close();
        }
        catch (Exception e) {
        }

        targetClassName = getMetaDataStringFromActivity("YoFiGame.MainActivity.Path", "empty");

        // The comparison is strictly greater, so this branch covers API 22 and above, and API 21
        // and below go straight to the timer.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            int permission = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // Nothing starts here; the timer is started later from onRequestPermissionsResult
                // once every permission is granted.
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE,
                        REQUEST_PERMISSION_CODE);
            } else {
                startTimer();
            }
        } else {
            startTimer();
        }

        // 全屏适配
        NotchScreenManager.getInstance().setDisplayInNotch(this);
    }

    private void startTimer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Thread.sleep is static and pauses this worker thread for 2000 ms; an
                    // interruption only logs and then sends the message early.
                    Thread.currentThread().sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // what = 0 selects the launch branch in mHandler.
                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // Any single denied entry ends the process; an empty grantResults array skips the loop
            // and starts the timer.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // 拒绝授权则结束进程
                    Log.d("YoFiSdk-log", "android.os.Process.killProcess");
                    android.os.Process.killProcess(android.os.Process.myPid());
                    return;
                }
            }

            startTimer();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 拦截键盘返回事件
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A back key-down is reported as unhandled and not passed to super, so the splash does
            // not react to back.
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }
}
