/*
 * Collects device, app and request helpers behind one lazily made instance. init stores the
 * application context, which isNetWorkActive, getIMEI and getFile read, so those throw a
 * NullPointerException before init. The other methods take their context as a parameter or need
 * none. getSign builds the request signature with md5 from a form and the app key held by
 * YoFiSdkImp.
 */
package com.brinefen.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Device, app and request helpers shared by the SDK. init must run first with any context.
 */
public class CommonUtils {
    private static final String LOG_TAG = "CommonUtils";
    /**
     * Accepts a local part of letters, digits and ._%+-, then domain labels and a final label of
     * two or more letters. A domain with no dot after the @ fails.
     */
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    private static CommonUtils instance;
    private Context context;

    public static CommonUtils instance() {
        if (instance == null) {
            instance = new CommonUtils();
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context, not the one passed in, so a held activity is not leaked.
        this.context = context.getApplicationContext();
    }

    public boolean isNetWorkActive() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The device's Android id; where there is none, an id made once and kept in the preferences.
     */
    @SuppressLint("HardwareIds")
    public String getUniqueID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && id.length() > 0) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences(Constants.TAG, Context.MODE_PRIVATE);
        id = prefs.getString("UNIQUE_ID", "");
        if (id.length() == 0) {
            // A random UUID with its dashes removed gives 32 hex characters. commit writes it
            // synchronously, so later calls read the same value.
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("UNIQUE_ID", id).commit();
        }
        return id;
    }

    /**
     * The phone's IMEI where the app may read it, else the unique id.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getIMEI() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getImei();
            if (imei != null && imei.length() > 0) {
                return imei;
            }
        } catch (Exception e) {
            // Without the phone permission or a telephony service, this either throws or gives
            // nothing, and the method falls back to getUniqueID.
            Log.d(LOG_TAG, "no IMEI: " + e);
        }
        return getUniqueID(context);
    }

    public String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public String getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "0" : String.valueOf(info.getLongVersionCode());
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The app's name in the store: its package name.
     */
    public static String getAppName(Context context) {
        return context.getPackageName();
    }

    public String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // BigInteger drops leading zero bytes, so %032x pads back to the full 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * md5 of the form's non-null fields sorted by name as "k=v&..." followed by "key=" and the
     * app key.
     */
    public String getSign(Map<String, String> form) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts keys by name. A form of b=2, a=1 and a null c signs "a=1&b=2&key="
        // followed by the app key. The field named Constants.SIGN_NAME is skipped, so a form that
        // already carries its signature signs the same.
        for (Map.Entry<String, String> e : new TreeMap<>(form).entrySet()) {
            if (e.getValue() != null && !Constants.SIGN_NAME.equals(e.getKey())) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        sb.append("key=").append(YoFiSdkImp.instance().getAppKey());
        return md5(sb.toString());
    }

    public boolean isEmailValid(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * Writes the bitmap as PNG to a temporary file in the cache folder.
     */
    public File getFile(Bitmap bitmap) {
        try {
            File file = File.createTempFile("upload", ".png", context.getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG ignores the quality value 100. The stream is closed before the file is
                // returned.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file;
        } catch (Exception e) {
            Log.e(LOG_TAG, "bitmap not written", e);
            // null tells the caller nothing was written.
            return null;
        }
    }
}
