/*
 * Wraps the SDK's server endpoints as static methods that each build a form of string fields, sign
 * it and post it without blocking the caller. Every method follows one path: gather arguments and
 * device or SDK values into a HashMap<String, String>, add a millisecond timestamp, compute a
 * "sign" entry from that map through CommonUtils, pick the debug or release base prefix from
 * YoFiSdkImp's debug flag, and hand the map to HttpUtils.PostWithFormData with an anonymous
 * MyCallBack. Methods taking a WebAPICallback map errors, transport failures and unparseable
 * bodies to onFailure with code 1, and pass the parsed JSONObject to onSuccess otherwise. The
 * role, stage and device reports send with empty handlers, so their outcome never reaches the
 * caller. The class holds no mutable state of its own; its only shared inputs are the singletons
 * it queries on each call.
 */
package com.brinefen.sdk.imp.middle.common;

import android.os.Build;
import android.util.Log;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.brinefen.sdk.imp.middle.manager.LittleApiImp;
import com.brinefen.sdk.utils.CommonUtils;
import com.brinefen.sdk.web.WebAPICallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only holder with no instance fields, so concurrent calls share nothing here beyond the
 * YoFiSdkImp, CommonUtils and HttpUtils singletons they read.
 */
public class WebAPI {

    /**
     * Tag for Log.d output; only the request-building failure path in login writes with it.
     */
    private static final String LOG_TAG = "WebAPI";

    /**
     * Base prefix used while YoFiSdkImp reports debug mode; each method appends its own endpoint
     * path, for example "player/login", to this or to API_WEB.
     */
    private static final String API_DEBUG_WEB = "https://testhw.sdk.gateway.example:9999/sdk/api/v1/";
    /**
     * Release base prefix, used whenever getIsDebug() returns false; the flag is read on every
     * call, so toggling it affects the next request without touching any method.
     */
    private static final String API_WEB = "https://hk.sdk.gateway.example/sdk/api/v1/";

    /**
     * Posts the credentials for any login type to player/login; keys not relevant to a given
     * loginType are still put, with whatever value the caller passed, null included, so the form
     * always has the same key set. Numbers become text by concatenation, e.g. loginType 2 and
     * channelId 10 become "2" and "10". cb is used without a null check, so callers must pass one.
     */
    public static void login(int loginType, String name, String pwd, String accessToken, String code, String deviceId,String uid, int channelId, String packageName, String version, final WebAPICallback cb) {

        // Only login wraps request building: an exception thrown while collecting fields, signing
        // or posting is printed and logged, and cb is not called for it, so the caller gets no
        // answer in that case.
        try {
            long timestamp = System.currentTimeMillis();
            Map<String, String> map = new HashMap<String, String>();
            map.put("loginType", "" + loginType);
            map.put("timestamp", "" + timestamp);
            map.put("accessToken", accessToken);
            map.put("code", code);
            map.put("deviceId", deviceId);
            map.put("loginName", name);
            map.put("password", pwd);
            map.put("uid", uid);
            map.put("channelId", "" + channelId);
            map.put("version", version);
            // realDeviceId comes from CommonUtils rather than from the caller, unlike deviceId, so
            // both identifiers are sent side by side.
            map.put("realDeviceId", CommonUtils.instance().getIMEI());
            map.put("packageName", packageName);

            // Must stay the last field added: getSign receives the map as filled so far, so a key
            // put after this line would be sent but would not be part of the input that produced
            // the signature.
            map.put("sign", CommonUtils.instance().getSign(map));

            // Both branches append the same path, so the debug flag changes only the base prefix,
            // never the endpoint.
            String url = YoFiSdkImp.instance().getIsDebug() ? API_DEBUG_WEB + "player/login" : API_WEB + "player/login";
            HttpUtils.getInstance().PostWithFormData(url, map, new MyCallBack() {

                @Override
                public void onError(Response response) {
                    // Anything HttpUtils routes to onError reaches the caller with an empty
                    // message, so there is no detail beyond code 1.
                    cb.onFailure(1, "");
                }

                @Override
                public void onFailure(Request request, Exception e) {
                    // Transport failures use the same code 1; the message is the exception's
                    // toString, which is its class name followed by its message.
                    cb.onFailure(1, e.toString());
                }

                // The pre-request hook is left empty; nothing is done before the request goes out.
                @Override
                public void onLoadingBefore(Request request) {

                }

                @Override
                public void onSuccess(String data) {
                    try {
                        // The whole body must be a JSON object; a JSON array or plain text throws
                        // here and is turned into onFailure.
                        JSONObject json = new JSONObject(data);
                        cb.onSuccess(json);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // The try also wraps cb.onSuccess, so an exception thrown by the caller's
                        // success handler lands here too, and the same callback then receives
                        // onFailure after onSuccess already ran.
                        cb.onFailure(1, e.toString());
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());

        }
    }

    /**
     * Flattens one level of a JSONObject into string pairs: each key is read with getString, which
     * on Android's org.json renders numbers, booleans and nested values as text, e.g.
     * {"id":5,"ok":true} gives id→"5" and ok→"true".
     */
    private static Map<String, String> JsonToMap(JSONObject json) {
        Map<String, String> map = new HashMap<String, String>();

        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String key = it.next();
            // If getString throws, the key is still added with a null value, so the result keeps
            // every key of the input even when a value could not be read.
            String value = null;
            try {
                value = json.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            map.put(key, value);
        }

        return map;
    }

    /**
     * Posts accessToken to playerCenter/loginOut; no try block surrounds request building and cb
     * is used without null checks, so callers must pass a callback.
     */
    public static void logout(String accessToken, final WebAPICallback cb) {

        Map<String, String> map = new HashMap<String, String>();
        map.put("accessToken", accessToken);
        // Epoch milliseconds as decimal text, put before signing so the timestamp is part of the
        // signed content; here the signature covers only the token and this value.
        map.put("timestamp", "" + System.currentTimeMillis());
        map.put("sign", CommonUtils.instance().getSign(map));

        String url = YoFiSdkImp.instance().getIsDebug() ? API_DEBUG_WEB + "playerCenter/loginOut" : API_WEB + "playerCenter/loginOut";
        HttpUtils.getInstance().PostWithFormData(url, map, new MyCallBack() {

            @Override
            public void onError(Response response) {
                cb.onFailure(1, "");
            }

            @Override
            public void onFailure(Request request, Exception e) {
                cb.onFailure(1, e.toString());
            }

            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String data) {
                try {
                    // Same parsing contract as login: the body is parsed once and handed over
                    // unchanged; any result code the server puts inside it is left for the caller
                    // to check.
                    JSONObject json = new JSONObject(data);
                    cb.onSuccess(json);

                } catch (Exception e) {
                    e.printStackTrace();
                    cb.onFailure(1, e.toString());
                }
            }
        });

    }

    /**
     * Sends a free-text log line with the SDK version to report/clientLog; every use of cb below
     * is guarded, so passing null turns the call into a fire-and-forget report.
     */
    public static void clientLog(String content, String sdkVersion, final WebAPICallback cb) {

        Map<String, String> map = new HashMap<String, String>();
        map.put("content", content);
        map.put("timestamp", "" + System.currentTimeMillis());
        map.put("sdkVersion", sdkVersion);
        // Signed after content, timestamp and sdkVersion are in place, so all three are covered.
        map.put("sign", CommonUtils.instance().getSign(map));

        String url = YoFiSdkImp.instance().getIsDebug() ? API_DEBUG_WEB + "report/clientLog" : API_WEB + "report/clientLog";
        HttpUtils.getInstance().PostWithFormData(url, map, new MyCallBack() {

            @Override
            public void onError(Response response) {
                // With a null cb the error response is dropped without any trace.
                if (cb != null) {
                    cb.onFailure(1, "");
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                if (cb != null) {
                    cb.onFailure(1, e.toString());
                }
            }

            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    if (cb != null) {
                        cb.onSuccess(json);
                    }

                } catch (Exception e) {
                    // With a null cb, a body that fails to parse leaves only the printed stack
                    // trace.
                    e.printStackTrace();
                    if (cb != null) {
                        cb.onFailure(1, e.toString());
                    }
                }
            }
        });

    }

    /***
     * 创建订单
     */
    public static void createOrder(String accessToken, PayInfo payInfo, String deviceId, String packageName, int channelId, String version, final WebAPICallback cb) {
        // Each PayInfo value is sent as its getter returns it, with goodsId and goodsName taken
        // from the product id and name and level from the role level turned into text; payInfo
        // must not be null, since its getters are called unguarded.
        long timestamp = System.currentTimeMillis();
        Map<String, String> map = new HashMap<String, String>();
        map.put("accessToken", accessToken);
        map.put("amount", payInfo.getAmount());
        map.put("timestamp", "" + timestamp);
        map.put("cpOrderId", payInfo.getCpOrderId());
        map.put("deviceId", deviceId);
        map.put("extraParam", payInfo.getExtraParam());
        map.put("goodsId", payInfo.getProductId());
        map.put("goodsName", payInfo.getProductName());
        map.put("roleId", payInfo.getRoleId());
        map.put("roleName", payInfo.getRoleName());
        // currencyCode is the one optional field here: when null it is left out of the map
        // entirely, so it is neither sent nor signed, whereas other fields are put even if their
        // value is null.
        if (payInfo.getCurrencyCode() != null) {
            map.put("currencyCode", payInfo.getCurrencyCode());
        }
        map.put("level", "" + payInfo.getRoleLevel());
        map.put("packageName", packageName);
        map.put("serverId", payInfo.getServerId());
        map.put("serverName", payInfo.getServerName());
        map.put("channelId", "" + channelId);
        map.put("version", version);
        // system is the Android constant's value rendered as text; the same field and value also
        // go into the stage, device-model and config requests.
        map.put("system", "" + Constants.SYSTEM_TYPE.ANDROID.getValue());
        // Signed after every order field, including the optional currencyCode when present.
        map.put("sign", CommonUtils.instance().getSign(map));

        String url = YoFiSdkImp.instance().getIsDebug() ? API_DEBUG_WEB + "pay/createOrder" : API_WEB + "pay/createOrder";

        HttpUtils.getInstance().PostWithFormData(url, map, new MyCallBack() {

            @Override
            public void onError(Response response) {
                // With cb null the order reply, including any order id the server returns, is
                // discarded; a caller that needs it must pass a callback.
                if (cb != null)
                    cb.onFailure(1, "");
            }

            @Override
            public void onFailure(Request request, Exception e) {
                if (cb != null)
                    cb.onFailure(1, e.toString());
            }

            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    if (cb != null)
                        cb.onSuccess(json);

                } catch (Exception e) {
                    e.printStackTrace();
                    if (cb != null)
                        cb.onFailure(1, e.toString());
                }
            }
        });

    }

    /**
     * Sends orderId with the signture and signtureData strings to pay/google/validate, first
     * reporting the signed form through LittleApiImp.clientLog with no callback.
     */
    public static void validate(String accessToken, String orderId, String signture, String signtureData, final WebAPICallback cb) {
        long timestamp = System.currentTimeMillis();
        Map<String, String> map = new HashMap<String, String>();
        map.put("accessToken", accessToken);
        map.put("timestamp", "" + timestamp);
        map.put("orderId", orderId);
        map.put("signture", signture);
        map.put("signtureData", signtureData);
        map.put("sign", CommonUtils.instance().getSign(map));

        // the reported copy leaves out the session token
        Map<String, String> logMap = new HashMap<String, String>(map);
        logMap.remove("accessToken");
        // The copy is taken after signing, so the logged text shows the same sign value that is
        // posted; removing from the copy leaves the posted map, token included, untouched. The
        // text is HashMap's toString, with entries in no fixed order.
        LittleApiImp.clientLog("服务器验证提交数据:" + logMap, null);

        String url = YoFiSdkImp.instance().getIsDebug() ? API_DEBUG_WEB + "pay/google/validate" : API_WEB + "pay/google/validate";
        // The report above is started before this request and does not wait for it; the two
        // requests complete independently.
        HttpUtils.getInstance().PostWithFormData(url, map, new MyCallBack() {

            @Override
            public void onError(Response response) {
                if (cb != null)
                    cb.onFailure(1, "");
            }

            @Override
            public void onFailure(Request request, Exception e) {
                if (cb != null)
                    cb.onFailure(1, e.toString());
            }

            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    if (cb != null)
                        cb.onSuccess(json);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Failures here mean the purchase data did not reach a parsed server reply;
                    // the callback gets code 1 either way.
                    if (cb != null)
                        cb.onFailure(1, e.toString());
                }
            }
        });
    }

    /***
     *
     * @param info
     *            游戏内上报信息
     */
    public static void createRole(String accessToken, GameData info, int channelId) {

        // Reports GameData role fields to report/createRole; values concatenated with "" become
        // text, e.g. a role level of 12 becomes "12". info must not be null, since its getters are
        // called unguarded.
        Map<String, String> map = new HashMap<String, String>();
        map.put("accessToken", accessToken);
        map.put("roleCreateTime", info.getRoleCreateTime() + "");// 角色创建时间
        map.put("roleId", info.getRoleId());// 角色ID
        map.put("roleName", info.getRoleName());// 角色名称
        map.put("serverId", info.getServerId());// 区ID
        map.put("serverName", info.getServerName());// 区名称
        map.put("score", info.getBattlePoint() + "");// 分数
        map.put("roleLevel", info.getRoleLevel() + "");// 等级
        map.put("vipLevel", info.getVipLevel() + "");// VIP等级
        map.put("channelId", channelId + "");// 渠道编号
        map.put("timestamp", "" + System.currentTimeMillis());
        // The timestamp comes after all role fields but before sign, keeping it inside the signed
        // content.
        map.put("sign", CommonUtils.instance().getSign(map));

        String url = YoFiSdkImp.instance().getIsDebug() ? API_DEBUG_WEB + "report/createRole" : API_WEB + "report/createRole";
        HttpUtils.getInstance().PostWithFormData(url, map, new MyCallBack() {

            // All four handlers are empty: the report is fire-and-forget, the caller cannot learn
            // whether it arrived, and a failed send is not retried.
            @Override
            public void onError(Response response) {

            }

            @Override
            public void onFailure(Request request, Exception e) {

            }

            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String data) {

            }
        });

    }

    /**
     * Same role fields as createRole plus deviceId, sent to report/roleLevel; nothing reports
     * back, so callers cannot confirm delivery.
     */
    public static void roleLevel(String accessToken, GameData info, String deviceId, int channelId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("accessToken", accessToken);
        map.put("deviceId", deviceId);
        map.put("roleCreateTime", info.getRoleCreateTime() + "");// 角色创建时间
        map.put("roleId", info.getRoleId());// 角色ID
        map.put("roleName", info.getRoleName());// 角色名称
        map.put("serverId", info.getServerId());// 区ID
        map.put("serverName", info.getServerName());// 区名称
        map.put("score", info.getBattlePoint() + "");// 分数
        map.put("roleLevel", info.getRoleLevel() + "");// 等级
        map.put("vipLevel", info.getVipLevel() + "");// VIP等级
        map.put("channelId", channelId + "");// 渠道编号
        map.put("timestamp", "" + System.currentTimeMillis());

        map.put("sign", CommonUtils.instance().getSign(map));

        String url = YoFiSdkImp.instance().getIsDebug() ? API_DEBUG_WEB + "report/roleLevel" : API_WEB + "report/roleLevel";
        HttpUtils.getInstance().PostWithFormData(url, map, new MyCallBack() {

            @Override
            public void onError(Response response) {

            }

            @Override
            public void onFailure(Request request, Exception e) {

            }

            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String data) {

            }
        });
    }

    /**
     * Builds exactly the same form as roleLevel and differs only in the endpoint,
     * report/roleLogin, so a field added to one method is not picked up by the other.
     */
    public static void roleLogin(String accessToken, GameData info, String deviceId, int channelId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("accessToken", accessToken);
        map.put("deviceId", deviceId);
        map.put("roleCreateTime", info.getRoleCreateTime() + "");// 角色创建时间
        map.put("roleId", info.getRoleId());// 角色ID
        map.put("roleName", info.getRoleName());// 角色名称
        map.put("serverId", info.getServerId());// 区ID
        map.put("serverName", info.getServerName());// 区名称
        map.put("score", info.getBattlePoint() + "");// 分数
        map.put("roleLevel", info.getRoleLevel() + "");// 等级
        map.put("vipLevel", info.getVipLevel() + "");// VIP等级
        map.put("channelId", channelId + "");// 渠道编号
        map.put("timestamp", "" + System.currentTimeMillis());

        map.put("sign", CommonUtils.instance().getSign(map));

        String url = YoFiSdkImp.instance().getIsDebug() ? API_DEBUG_WEB + "report/roleLogin" : API_WEB + "report/roleLogin";
        HttpUtils.getInstance().PostWithFormData(url, map, new MyCallBack() {

            @Override
            public void onError(Response response) {

            }

            @Override
            public void onFailure(Request request, Exception e) {

            }

            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String data) {

            }
        });
    }

    /**
     * Reports a numbered game stage with app build, version, bundle id, locale and both the
     * caller's and the device's identifiers to report/gameStage; stage 3, for example, is sent as
     * "3". The outcome is discarded.
     */
    public static void gameStage(String customDeviceId, int stage, String appBuildVersion, String appVersion, String bundleId, String deviceId, int channelId, String locale) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("customDeviceId", customDeviceId);
        map.put("stage", "" + stage);
        map.put("deviceId", deviceId);
        map.put("appBuildVersion", appBuildVersion);
        map.put("appVersion", appVersion);
        map.put("bundleId", bundleId);
        map.put("channelId", channelId + "");
        map.put("system", "" + Constants.SYSTEM_TYPE.ANDROID.getValue());
        map.put("timestamp", "" + System.currentTimeMillis());
        // realDeviceId is read from CommonUtils at send time, while deviceId and customDeviceId
        // come from the caller.
        map.put("realDeviceId", CommonUtils.instance().getIMEI());
        map.put("locale", locale);

        map.put("sign", CommonUtils.instance().getSign(map));

        String url = YoFiSdkImp.instance().getIsDebug() ? API_DEBUG_WEB + "report/gameStage" : API_WEB + "report/gameStage";
        HttpUtils.getInstance().PostWithFormData(url, map, new MyCallBack() {

            @Override
            public void onError(Response response) {

            }

            @Override
            public void onFailure(Request request, Exception e) {

            }

            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String data) {

            }
        });
    }

    /**
     * Reads model, brand and OS release from android.os.Build and the device id from YoFiSdkImp,
     * so it needs no arguments; the outcome is not reported back.
     */
    public static void deviceModel() {

        String model = Build.MODEL;
        String brand = Build.BRAND;
        String systemVersion = Build.VERSION.RELEASE;

        Map<String, String> map = new HashMap<String, String>();
        map.put("model", model);
        map.put("brand", brand);
        map.put("systemVersion", systemVersion);
        map.put("system", "" + Constants.SYSTEM_TYPE.ANDROID.getValue());
        map.put("timestamp", "" + System.currentTimeMillis());
        // deviceId here comes from YoFiSdkImp.getImei, whereas login, gameStage and sdkStage send
        // CommonUtils' getIMEI under realDeviceId.
        map.put("deviceId", YoFiSdkImp.instance().getImei());

        map.put("sign", CommonUtils.instance().getSign(map));

        String url = YoFiSdkImp.instance().getIsDebug() ? API_DEBUG_WEB + "report/deviceModel" : API_WEB + "report/deviceModel";
        HttpUtils.getInstance().PostWithFormData(url, map, new MyCallBack() {

            @Override
            public void onError(Response response) {

            }

            @Override
            public void onFailure(Request request, Exception e) {

            }

            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String data) {

            }
        });
    }

    /**
     * Builds the same fields as gameStage and posts them to report/sdkStage, so stage numbers from
     * the SDK and from the game reach separate endpoints with identical form layouts.
     */
    public static void sdkStage(String customDeviceId, int stage, String appBuildVersion, String appVersion, String bundleId, String deviceId, int channelId, String locale) {

        Map<String, String> map = new HashMap<String, String>();
        map.put("customDeviceId", customDeviceId);
        map.put("stage", "" + stage);
        map.put("deviceId", deviceId);
        map.put("appBuildVersion", appBuildVersion);

        map.put("appVersion", appVersion);
        map.put("bundleId", bundleId);
        map.put("channelId", channelId + "");
        map.put("system", "" + Constants.SYSTEM_TYPE.ANDROID.getValue());
        map.put("timestamp", "" + System.currentTimeMillis());

        map.put("realDeviceId", CommonUtils.instance().getIMEI());
        map.put("locale", locale);
        // Signed after locale, the last field, so every stage field is covered.
        map.put("sign", CommonUtils.instance().getSign(map));

        String url = YoFiSdkImp.instance().getIsDebug() ? API_DEBUG_WEB + "report/sdkStage" : API_WEB + "report/sdkStage";
        HttpUtils.getInstance().PostWithFormData(url, map, new MyCallBack() {

            @Override
            public void onError(Response response) {

            }

            @Override
            public void onFailure(Request request, Exception e) {

            }

            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String data) {

            }
        });
    }

    /**
     * Asks gameConfig/getState about this package, channel and version; the form carries no
     * accessToken, so no session token is needed to build it.
     */
    public static void getServerState(String packageName, int channelId, String version, final WebAPICallback cb) {
        long timestamp = System.currentTimeMillis();

        Map<String, String> map = new HashMap<String, String>();
        map.put("timestamp", "" + timestamp);
        map.put("packageName", packageName);
        map.put("channelId", channelId + "");
        map.put("version", version);// 渠道版本
        map.put("system", "" + Constants.SYSTEM_TYPE.ANDROID.getValue());
        map.put("sign", CommonUtils.instance().getSign(map));

        String url = YoFiSdkImp.instance().getIsDebug() ? API_DEBUG_WEB + "gameConfig/getState" : API_WEB + "gameConfig/getState";
        HttpUtils.getInstance().PostWithFormData(url, map, new MyCallBack() {

            @Override
            public void onError(Response response) {
                if (cb != null)
                    cb.onFailure(1, "");
            }

            @Override
            public void onFailure(Request request, Exception e) {
                if (cb != null)
                    cb.onFailure(1, e.toString());
            }

            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String data) {
                try {
                    // The state itself is whatever the parsed reply contains; this method does not
                    // inspect it.
                    JSONObject json = new JSONObject(data);
                    if (cb != null)
                        cb.onSuccess(json);

                } catch (Exception e) {
                    e.printStackTrace();
                    if (cb != null)
                        cb.onFailure(1, e.toString());
                }
            }
        });

    }

    /**
     * Like getServerState but without packageName, posted to gameConfig/update; the caller reads
     * any update information from the JSONObject given to onSuccess.
     */
    public static void checkUpdate(int channelId, String version, final WebAPICallback cb) {
        long timestamp = System.currentTimeMillis();

        Map<String, String> map = new HashMap<String, String>();
        map.put("timestamp", "" + timestamp);
        map.put("channelId", channelId + "");
        map.put("version", version);// 渠道版本
        map.put("system", "" + Constants.SYSTEM_TYPE.ANDROID.getValue());
        map.put("sign", CommonUtils.instance().getSign(map));

        String url = YoFiSdkImp.instance().getIsDebug() ? API_DEBUG_WEB + "gameConfig/update" : API_WEB + "gameConfig/update";
        HttpUtils.getInstance().PostWithFormData(url, map, new MyCallBack() {

            @Override
            public void onError(Response response) {
                if (cb != null)
                    cb.onFailure(1, "");
            }

            @Override
            public void onFailure(Request request, Exception e) {
                if (cb != null)
                    cb.onFailure(1, e.toString());
            }

            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    if (cb != null)
                        cb.onSuccess(json);

                } catch (Exception e) {
                    e.printStackTrace();
                    if (cb != null)
                        cb.onFailure(1, e.toString());
                }
            }
        });
    }

    /**
     * Submits a player message with nickname, mail, problem category and role details to
     * playerCenter/message/personalData; nickName travels as "name" and problemCategory as
     * "problemType", e.g. category 2 becomes "2".
     */
    public static void createMessage(String accessToken, String content, String nickName, String mail, int problemCategory, String roleId, String roleName, String serverId, final WebAPICallback cb) {
        long timestamp = System.currentTimeMillis();

        Map<String, String> map = new HashMap<String, String>();
        map.put("accessToken", accessToken);
        map.put("content", content);
        map.put("name", nickName);
        // sdkVersion is taken from YoFiSdkImp at call time, not from the caller; sendMessage does
        // the same.
        map.put("sdkVersion", YoFiSdkImp.instance().getVersion());
        map.put("timestamp", "" + timestamp);
        map.put("mail", mail);
        map.put("problemType", problemCategory + "");
        map.put("roleId", roleId);
        map.put("roleName", roleName);
        map.put("serverId", serverId);
        map.put("sign", CommonUtils.instance().getSign(map));

        String url = YoFiSdkImp.instance().getIsDebug() ? API_DEBUG_WEB + "playerCenter/message/personalData" : API_WEB + "playerCenter/message/personalData";
        HttpUtils.getInstance().PostWithFormData(url, map, new MyCallBack() {

            @Override
            public void onError(Response response) {
                if (cb != null)
                    cb.onFailure(1, "");
            }

            @Override
            public void onFailure(Request request, Exception e) {
                if (cb != null)
                    cb.onFailure(1, e.toString());
            }

            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    if (cb != null)
                        cb.onSuccess(json);

                } catch (Exception e) {
                    e.printStackTrace();
                    if (cb != null)
                        cb.onFailure(1, e.toString());
                }
            }
        });

    }

    /**
     * Sends the product ids as one JSON-array string under goodsIds, e.g. ids a and b become
     * ["a","b"] and an empty list sends []; productIds must not be null, as size() is called on
     * it.
     */
    public static void getGoodsMapping(ArrayList<String> productIds, String packageName, final WebAPICallback cb) {
        long timestamp = System.currentTimeMillis();

        Map<String, String> map = new HashMap<String, String>();
        map.put("packageName", packageName);

        // Building a JSONArray lets org.json quote and escape each id, so an id containing quotes
        // or commas stays a single entry in the text.
        JSONArray array = new JSONArray();
        for (int i = 0; i < productIds.size(); i++) {
            array.put(productIds.get(i));
        }

        map.put("goodsIds", array.toString());
        map.put("timestamp", "" + timestamp);
        // The signature covers the array text exactly as serialized, so changing how goodsIds is
        // built changes the signed input too.
        map.put("sign", CommonUtils.instance().getSign(map));

        String url = YoFiSdkImp.instance().getIsDebug() ? API_DEBUG_WEB + "gameConfig/getGoodsMapping" : API_WEB + "gameConfig/getGoodsMapping";
        HttpUtils.getInstance().PostWithFormData(url, map, new MyCallBack() {

            @Override
            public void onError(Response response) {
                if (cb != null)
                    cb.onFailure(1, "");
            }

            @Override
            public void onFailure(Request request, Exception e) {
                if (cb != null)
                    cb.onFailure(1, e.toString());
            }

            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    if (cb != null)
                        cb.onSuccess(json);

                } catch (Exception e) {
                    e.printStackTrace();
                    if (cb != null)
                        cb.onFailure(1, e.toString());
                }
            }
        });
    }

    /**
     * Posts contentId and maxId, both as decimal strings (e.g. 0 becomes "0"), with the token to
     * playerCenter/message/query; the reply is handed over as parsed JSON.
     */
    public static void queryMessage(String accessToken, long contentId, long maxId, final WebAPICallback cb) {
        long timestamp = System.currentTimeMillis();

        Map<String, String> map = new HashMap<String, String>();
        map.put("accessToken", accessToken);
        map.put("contentId", "" + contentId);
        map.put("maxId", "" + maxId);
        map.put("timestamp", "" + timestamp);
        map.put("sign", CommonUtils.instance().getSign(map));

        String url = YoFiSdkImp.instance().getIsDebug() ? API_DEBUG_WEB + "playerCenter/message/query" : API_WEB + "playerCenter/message/query";
        HttpUtils.getInstance().PostWithFormData(url, map, new MyCallBack() {

            @Override
            public void onError(Response response) {
                if (cb != null)
                    cb.onFailure(1, "");
            }

            @Override
            public void onFailure(Request request, Exception e) {
                if (cb != null)
                    cb.onFailure(1, e.toString());
            }

            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    if (cb != null)
                        cb.onSuccess(json);

                } catch (Exception e) {
                    e.printStackTrace();
                    if (cb != null)
                        cb.onFailure(1, e.toString());
                }
            }
        });
    }

    /**
     * Posts content under contentId with msgType and the SDK version to playerCenter/message/send;
     * contentId and msgType become decimal strings, e.g. msgType 1 gives "1".
     */
    public static void sendMessage(String accessToken, String content, long contentId, int msgType, final WebAPICallback cb) {
        long timestamp = System.currentTimeMillis();

        Map<String, String> map = new HashMap<String, String>();
        map.put("accessToken", accessToken);
        map.put("content", content);
        map.put("contentId", "" + contentId);
        map.put("msgType", "" + msgType);
        map.put("sdkVersion", YoFiSdkImp.instance().getVersion());
        map.put("timestamp", "" + timestamp);
        map.put("sign", CommonUtils.instance().getSign(map));

        String url = YoFiSdkImp.instance().getIsDebug() ? API_DEBUG_WEB + "playerCenter/message/send" : API_WEB + "playerCenter/message/send";
        HttpUtils.getInstance().PostWithFormData(url, map, new MyCallBack() {

            @Override
            public void onError(Response response) {
                if (cb != null)
                    cb.onFailure(1, "");
            }

            @Override
            public void onFailure(Request request, Exception e) {
                if (cb != null)
                    cb.onFailure(1, e.toString());
            }

            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    if (cb != null)
                        cb.onSuccess(json);

                } catch (Exception e) {
                    e.printStackTrace();
                    if (cb != null)
                        cb.onFailure(1, e.toString());
                }
            }
        });

    }

    /**
     * Posts to playerCenter/bindAccount. code, loginName, password and emailCode are optional:
     * each is added only when non-null and non-empty, so an omitted value is absent from both the
     * form and the signature instead of being sent empty. loginName is sent under "email" and
     * emailCode under "verificationCode".
     */
    public static void bindAccount(String accessToken, int loginType, String code, String packageName, String loginName, String password, String emailCode, int force, final WebAPICallback cb) {
        long timestamp = System.currentTimeMillis();

        Map<String, String> map = new HashMap<String, String>();
        map.put("accessToken", accessToken);
        map.put("loginType", loginType + "");
        // Example: code "" and password "x" yield a form that has a password key but no code key.
        if (code != null && code.length() > 0)
            map.put("code", code);
        if (loginName != null && loginName.length() > 0)
            map.put("email", loginName);
        if (password != null && password.length() > 0)
            map.put("password", password);
        if (emailCode != null && emailCode.length() > 0)
            map.put("verificationCode", emailCode);

        // packageName, isForce and timestamp are put whatever the optional fields hold; force is
        // sent as given, e.g. 1 becomes "1".
        map.put("packageName", packageName);
        map.put("isForce", force + "");
        map.put("timestamp", "" + timestamp);

        map.put("sign", CommonUtils.instance().getSign(map));

        String url = YoFiSdkImp.instance().getIsDebug() ? API_DEBUG_WEB + "playerCenter/bindAccount" : API_WEB + "playerCenter/bindAccount";
        HttpUtils.getInstance().PostWithFormData(url, map, new MyCallBack() {

            @Override
            public void onError(Response response) {
                if (cb != null)
                    cb.onFailure(1, "");
            }

            @Override
            public void onFailure(Request request, Exception e) {
                if (cb != null)
                    cb.onFailure(1, e.toString());
            }

            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject info = new JSONObject(data);
                    if (cb != null)
                        cb.onSuccess(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (cb != null)
                        cb.onFailure(1, e.toString());
                }

            }
        });
    }

    /**
     * Same optional-field rule as bindAccount, without verificationCode or isForce, posted to
     * playerCenter/changeAccount; a null or empty value is left out of the form and the signature.
     */
    public static void switchAccount(String accessToken, int loginType, String code, String packageName, String loginName, String password, final WebAPICallback cb) {
        long timestamp = System.currentTimeMillis();

        Map<String, String> map = new HashMap<String, String>();
        map.put("accessToken", accessToken);
        map.put("loginType", loginType + "");
        if (code != null && code.length() > 0)
            map.put("code", code);
        if (loginName != null && loginName.length() > 0)
            map.put("email", loginName);
        if (password != null && password.length() > 0)
            map.put("password", password);

        map.put("packageName", packageName);
        map.put("timestamp", "" + timestamp);

        map.put("sign", CommonUtils.instance().getSign(map));

        String url = YoFiSdkImp.instance().getIsDebug() ? API_DEBUG_WEB + "playerCenter/changeAccount" : API_WEB + "playerCenter/changeAccount";
        HttpUtils.getInstance().PostWithFormData(url, map, new MyCallBack() {

            @Override
            public void onError(Response response) {
                if (cb != null)
                    cb.onFailure(1, "");
            }

            @Override
            public void onFailure(Request request, Exception e) {
                if (cb != null)
                    cb.onFailure(1, e.toString());
            }

            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject info = new JSONObject(data);
                    if (cb != null)
                        cb.onSuccess(info);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (cb != null)
                        cb.onFailure(1, e.toString());
                }

            }
        });
    }

    /**
     * Posts loginType and code with the token to playerCenter/checkBind; unlike bindAccount, code
     * is put unconditionally, even when null or empty.
     */
    public static void checkBind(String accessToken, int loginType, String code, String packageName, final WebAPICallback cb) {
        long timestamp = System.currentTimeMillis();

        Map<String, String> map = new HashMap<String, String>();
        map.put("accessToken", accessToken);
        map.put("loginType", loginType + "");
        map.put("code", code);
        map.put("packageName", packageName);
        map.put("timestamp", "" + timestamp);
        map.put("sign", CommonUtils.instance().getSign(map));

        String url = YoFiSdkImp.instance().getIsDebug() ? API_DEBUG_WEB + "playerCenter/checkBind" : API_WEB + "playerCenter/checkBind";
        HttpUtils.getInstance().PostWithFormData(url, map, new MyCallBack() {

            @Override
            public void onError(Response response) {
                if (cb != null)
                    cb.onFailure(1, "");
            }

            @Override
            public void onFailure(Request request, Exception e) {
                if (cb != null)
                    cb.onFailure(1, e.toString());
            }

            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject info = new JSONObject(data);
                    if (cb != null)
                        cb.onSuccess(info);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (cb != null)
                        cb.onFailure(1, e.toString());
                }

            }
        });
    }

    /**
     * Posts loginName under the key "email" with the token to playerCenter/checkEmail; the caller
     * reads the outcome from the parsed reply.
     */
    public static void checkEmail(String accessToken, String loginName, final WebAPICallback cb) {
        long timestamp = System.currentTimeMillis();

        Map<String, String> map = new HashMap<String, String>();
        map.put("accessToken", accessToken);
        map.put("email", loginName);

        map.put("timestamp", "" + timestamp);

        map.put("sign", CommonUtils.instance().getSign(map));

        String url = YoFiSdkImp.instance().getIsDebug() ? API_DEBUG_WEB + "playerCenter/checkEmail" : API_WEB + "playerCenter/checkEmail";
        HttpUtils.getInstance().PostWithFormData(url, map, new MyCallBack() {

            @Override
            public void onError(Response response) {
                if (cb != null)
                    cb.onFailure(1, "");
            }

            @Override
            public void onFailure(Request request, Exception e) {
                if (cb != null)
                    cb.onFailure(1, e.toString());
            }

            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String data) {
                try {
                    // Parsing and callback rules match the other account methods: a non-object
                    // body or a throwing success handler ends in onFailure with code 1.
                    JSONObject info = new JSONObject(data);
                    if (cb != null)
                        cb.onSuccess(info);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (cb != null)
                        cb.onFailure(1, e.toString());
                }

            }
        });
    }
}
