/*
 * Static facade that forwards account, order, role, stage and logging requests to WebAPI. It adds
 * identity values read from the YoFiSdkImp singleton at call time: IMEI, app channel, package
 * name, access token or version. Several methods wrap the caller's WebAPICallback in an anonymous
 * one that logs the outcome and then relays it unchanged. logout instead turns the reply into an
 * IFlashCallback result. Role and stage reports pass no callback, so their outcomes are not seen
 * here. YoFiSdkImp must be set up before these calls because nothing is cached.
 */
package com.brinefen.sdk.imp.middle.manager;

import android.util.Log;

import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.common.WebAPI;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.brinefen.sdk.web.WebAPICallback;

import org.json.JSONObject;

public class LittleApiImp {

    /**
     * Plain pass-through with no identity values and no callback.
     */
    public static void deviceModel() {
        WebAPI.deviceModel();
    }

    static final String LOG_TAG = "LittleApi";


    /**
     * Sends an account-type login with the username, password, IMEI, channel, package name and
     * version, passing empty strings for the other text arguments. Success and failure go to the
     * callback as they arrive.
     */
    public static void accountLogin(String username, String password, String version, WebAPICallback callback){
        String imei = YoFiSdkImp.instance().getImei();
        int channel = YoFiSdkImp.instance().getAppChannel();
        String packageName = YoFiSdkImp.instance().getPackageName();
        // The callback is copied into a final local so the anonymous WebAPICallback below can
        // capture it.
        final WebAPICallback cb = callback;
        WebAPI.login(Constants.LOGIN_TYPE.ACCOUNT.getValue(), username, password, "", "", imei, "", channel, packageName, version, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject object) {
                cb.onSuccess(object);
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                cb.onFailure(statusCode, msg);
            }
        });
    }


    /**
     * Maps the web result onto IFlashCallback: a reply with an "error" key, or a transport
     * failure, becomes onFailed, and anything else becomes onSuccess with an empty string.
     */
    public static void logout(String accessToken, final IFlashCallback callback) {
        final IFlashCallback cb = callback;
        WebAPI.logout(accessToken, new WebAPICallback() {

            @Override
            public void onSuccess(JSONObject object) {

                // A reply that reaches onSuccess can still be a failure; any JSON body with an
                // "error" key is reported as code -1006.
                if(object.has("error"))
                    cb.onFailed(-1006);
                else
                    cb.onSuccess("");

            }

            @Override
            public void onFailure(int statusCode, String msg) {
                Log.e(LOG_TAG, "Logout Failed");
                // Transport failures pass WebAPI's status code through unchanged, and the message
                // is dropped.
                cb.onFailed(statusCode);
            }
        });
    }

    /**
     * Sends the pay info together with IMEI, package name, channel and version. Both outcomes are
     * logged at error level and then relayed unchanged.
     */
    public static void createOrder(String accessToken, PayInfo payInfo, String version, WebAPICallback callback) {
        String imei = YoFiSdkImp.instance().getImei();
        int channel = YoFiSdkImp.instance().getAppChannel();
        String packageName = YoFiSdkImp.instance().getPackageName();
        final WebAPICallback cb = callback;
        WebAPI.createOrder(accessToken, payInfo, imei, packageName, channel, version, new WebAPICallback() {

            @Override
            public void onSuccess(JSONObject object) {
                Log.e(LOG_TAG, "Create Order Success");
                cb.onSuccess(object);
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                Log.e(LOG_TAG, "Create Order Failed");
                cb.onFailure(statusCode, msg);
            }
        });
    }

    /**
     * Fire-and-forget report that sends only the channel with the game data, with no IMEI and no
     * callback.
     */
    public static void createRole(String accessToken, final GameData gameData) {
        WebAPI.createRole(accessToken, gameData, YoFiSdkImp.instance().getAppChannel());
    }

    /**
     * Fire-and-forget report that adds IMEI and channel to the game data.
     */
    public static void roleLogin(String accessToken, final GameData gameData) {
        WebAPI.roleLogin(accessToken, gameData, YoFiSdkImp.instance().getImei(), YoFiSdkImp.instance().getAppChannel());
    }
    public static void roleLevel(String accessToken, final GameData gameData) {
        WebAPI.roleLevel(accessToken, gameData,YoFiSdkImp.instance().getImei(), YoFiSdkImp.instance().getAppChannel());
    }

    /**
     * Reports a stage number along with build version, app version, package, IMEI, channel and
     * locale. The leading argument is an empty string and no callback is given; sdkStage follows
     * the same path to WebAPI.sdkStage.
     */
    public static void gameStage(int stage, String appBuildVersion, String appVersion, String locale) {
        String imei = YoFiSdkImp.instance().getImei();
        int channel = YoFiSdkImp.instance().getAppChannel();
        String packageName = YoFiSdkImp.instance().getPackageName();
        WebAPI.gameStage("",stage, appBuildVersion, appVersion, packageName, imei, channel, locale);
    }

    public static void sdkStage(int stage, String appBuildVersion, String appVersion, String locale) {
        String imei = YoFiSdkImp.instance().getImei();
        int channel = YoFiSdkImp.instance().getAppChannel();
        String packageName = YoFiSdkImp.instance().getPackageName();
        WebAPI.sdkStage("",stage, appBuildVersion, appVersion, packageName, imei, channel, locale);
    }
    /**
     * Attaches the SDK version from YoFiSdkImp and hands the caller's callback straight to WebAPI.
     */
    public static void clientLog(String event, WebAPICallback callback) {
        WebAPI.clientLog(event, YoFiSdkImp.instance().getVersion(), callback);
    }

    public static void sendEmailCode(String email, int type, WebAPICallback callback) {
    }



    /**
     * The package name is sent as the game id and the current access token is read at call time.
     * The force flag and callback are passed through untouched.
     */
    public static void bindAccount(int loginType, String openId, String username, String password, String emailCode, int force, WebAPICallback callback) {
        String gameId = YoFiSdkImp.instance().getPackageName();
        WebAPI.bindAccount(YoFiSdkImp.instance().getAccessToken(), loginType, openId, gameId, username, password, emailCode, force, callback );
    }

    /**
     * Same identity values as bindAccount without the email code or force flag. The result is
     * logged and relayed unchanged.
     */
    public static void switchAccount(int loginType, String openId, String username, String password, WebAPICallback callback) {
        String gameId = YoFiSdkImp.instance().getPackageName();
        final  WebAPICallback cb = callback;
        WebAPI.switchAccount(YoFiSdkImp.instance().getAccessToken(),loginType, openId, gameId, username, password, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject object) {
                Log.e(LOG_TAG, "switch Success");
                cb.onSuccess(object);
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                Log.e(LOG_TAG, "switch Failed");
                cb.onFailure(statusCode, msg);
            }
        });
    }

    /**
     * Asks whether the login type and open id are bound for this game, logs the outcome, and
     * relays it unchanged.
     */
    public static void checkBind(int loginType, String openId, WebAPICallback callback) {
        String gameId = YoFiSdkImp.instance().getPackageName();
        final  WebAPICallback cb = callback;
        WebAPI.checkBind(YoFiSdkImp.instance().getAccessToken(),loginType, openId, gameId, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject object) {
                Log.e(LOG_TAG, "switch Success");
                cb.onSuccess(object);
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                Log.e(LOG_TAG, "switch Failed");
                cb.onFailure(statusCode, msg);
            }
        });
    }

    public static void checkEmail(String email, WebAPICallback callback) {
        WebAPI.checkEmail(YoFiSdkImp.instance().getAccessToken(), email, callback);
    }
}
