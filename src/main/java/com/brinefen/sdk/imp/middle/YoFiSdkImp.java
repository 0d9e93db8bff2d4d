/*
 * Implements the SDK entry points for a game. Manifest metadata is copied into a private
 * SharedPreferences file, users log in against a backend, Google Play Billing purchases are
 * checked by the server, analytics events go to Facebook and AppsFlyer, and a support chat screen
 * can be opened. initialize must run first: it sets mainActivity, fills settings, builds the
 * BillingClient and sets initialized, and most later calls read those fields. A purchase moves
 * from pay to createOrder, then doBilling, then the PurchasesUpdatedListener, then doValidate.
 * Open orders sit in orderMap, historyOrderMap and the local database until the server confirms
 * them, and login copies its session values into fields that pay and the chat queries read.
 */
package com.brinefen.sdk.imp.middle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerTrackingRequestListener;
import com.facebook.appevents.AppEventsLogger;
import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.OnLoginCallback;
import com.brinefen.sdk.OnQuerySkuDetailsCallback;
import com.brinefen.sdk.OnSwitchCallback;
import com.brinefen.sdk.PayCallback;
import com.brinefen.sdk.SDKInitCallback;
import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.common.SQLFunction;
import com.brinefen.sdk.imp.middle.common.WebAPI;
import com.brinefen.sdk.imp.middle.data.Content;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.Message;
import com.brinefen.sdk.imp.middle.data.Order;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.brinefen.sdk.imp.middle.dialog.LoadingDialog;
import com.brinefen.sdk.imp.middle.manager.LittleApiImp;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.interfaces.ISDKApi;
import com.brinefen.sdk.utils.AdvertisingIdClient;
import com.brinefen.sdk.utils.CommonUtils;
import com.brinefen.sdk.utils.ToastUtils;
import com.brinefen.sdk.web.WebAPICallback;
import com.brinefen.sdk.web.WebResult;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor stores each new object in the static imp field, so instance() returns the most
 * recently created one. Callbacks in this class and other classes reach the shared state through
 * it.
 */
public class YoFiSdkImp implements ISDKApi {

    /**
     * SharedPreferences file named YoFiSdk, private to the app. It stays null until getServerState
     * or initialize sets it, so every getter that reads it throws NullPointerException when called
     * before either of them.
     */
    private SharedPreferences settings= null;
    /**
     * Set to true only at the end of initializeAnway. login refuses to run while it is false, and
     * initialize returns 0 early once it is true.
     */
    private boolean   initialized  = false;
    private String   uuid;
    /**
     * Filled by initializeAnway with a directory path under the app's private tmp directory; it
     * keeps its empty default until then.
     */
    private String externalStorageDirectory = "";
    /**
     * Written only by the background task started in initialize. Reads made before that task
     * finishes get the initial value.
     */
    private String GAID="";

    //方法回调集合
    private PayCallback payCallback = null;
    /**
     * Stored by switchAccount and read back only through getSwitchCallback; nothing in this class
     * invokes it.
     */
    private OnSwitchCallback switchCallback = null;
    /**
     * Kept from initialize and assigned before initGoogleBilling builds the purchase listener,
     * which reports promotional SKUs through it.
     */
    private SDKInitCallback initCallback = null;


    /**
     * True while an update prompt is showing. login returns without any callback while it is true;
     * checkUpdate and the dialog buttons clear it.
     */
    private boolean isCheckUpdate = false;
    /**
     * Read again from the IS_DEBUG manifest metadata on every initialize call, including repeated
     * ones that return early. A missing key reads as false.
     */
    private boolean isDebug = false;

    //系统上下文
    private Activity mainActivity = null;

    public void setGAID(String GAID)
    {
        this.GAID = GAID;
    }
    public String getGAID()
    {
        return this.GAID;
    }

    /**
     * Session values copied into the singleton by a successful login. Until then they keep their
     * empty or zero defaults, and pay and doValidate send the empty accessToken.
     */
    private String nickname = "";
    private String accessToken="";
    /**
     * The bind flags use the server's integers as they arrive; the getIsBind methods treat only 1
     * as bound.
     */
    private int bindFacebook=0;
    private int bindGoogle=0;
    private int bindEmail=0;
    /**
     * Loaded in initialize from the string-array resource named promotional_packages. A purchase
     * update whose SKU matches an entry, ignoring case, is reported through initCallback.
     */
    private String[] promotional_packages;

    /**
     * Tags passed to consumePuchase. consumeDelay marks a consume that follows a live purchase,
     * and only that tag schedules a retry after a server error. consumeImmediately marks the
     * consumes made while purchase history is replayed after the billing connection opens.
     */
    private final int consumeImmediately = 0;
    private final int consumeDelay = 1;



    //获取key是否存储错误
    public String getError(String key){
        return settings.getString(key,"");
    }

    /**
     * AppsFlyer dev key copied from the YOFI_AF_DEV_KEY metadata by initialize; initialize reads
     * it right after its commit.
     */
    public String getAFKey(){return settings.getString("YOFI_AF_DEV_KEY","");}

    @Override
    public String getImei(){return settings.getString("YOFI_IMEI", "");}

    public String getPackageName(){return settings.getString("YOFI_PACKAGENAME","");}

    public String getUuid(){ return uuid;}

    public Activity getMainActivity(){ return mainActivity;}

    @Override
    public String getAppId()
    {
        // The stored value was trimmed when copied from metadata, so surrounding spaces in the
        // manifest do not reach callers.
        return settings.getString("YOFI_APPID","");
    }

    @Override
    public String getAppKey()
    {
        return settings.getString("YOFI_APPKEY","");
    }

    @Override
    public Boolean getIsBindEmail(){
        // Maps the server's integer flag to a Boolean: only 1 gives true, and 0 or any other value
        // gives false.
        if (this.bindEmail == 1){
            return true;
        }
        return false;
    }

    @Override
    public Boolean getIsBindGoogle(){
        if (this.bindGoogle == 1){
            return true;
        }
        return false;
    }

    @Override
    public Boolean getIsBindFacebook(){
        if (this.bindFacebook == 1){
            return true;
        }
        return false;
    }

    @Override
    public Boolean getIsBind(){
        // True when any of the three flags is 1. For example, bindFacebook 0, bindGoogle 1 and
        // bindEmail 0 give true, and all three at 0 give false.
        if (this.bindFacebook == 1 || this.bindGoogle == 1 || this.bindEmail == 1){
            return true;
        }
        return false;
    }

    public Boolean getIsDebug(){ return isDebug; }

    public void setNickname(String nickname){ this.nickname = nickname; }
    public void setAccessToken(String accessToken){ this.accessToken = accessToken; }
    public void setUuid(String uuid){ this.uuid = uuid; }

    public void setBindEmail(int bindEmail){ this.bindEmail = bindEmail; }

    public int getBindEmail(){ return this.bindEmail; }

    @Override
    public String getAppPrivateKey()
    {
        return settings.getString("YOFI_PRIVATEKEY", "");
    }

    @Override
    public int getAppChannel()
    {
        // Gives 0 when initialize has not stored YOFI_CHANNEL yet, and also when the metadata
        // lacked the key, since getInt stored 0 then.
        return settings.getInt("YOFI_CHANNEL",0);
    }

    @Override
    public String getModel()
    {
        return android.os.Build.MODEL;
    }

    @Override
    public String getOS()
    {
        return android.os.Build.VERSION.RELEASE;
    }

    public String getLanguage()
    {
        // Returns an empty string before initialize sets mainActivity. Otherwise it strips the
        // script suffix that Locale.toString adds after '#', so 'zh_CN_#Hans' becomes 'zh_CN'.
        if (mainActivity != null)
        {
            Locale locale = mainActivity.getResources().getConfiguration().locale;
            String language = locale.toString();
            int pos = language.indexOf("#");
            if (pos > 0)
            {
                language = language.substring(0, pos);
                return language;
            }
            // No '#' was found, so the full locale string, such as 'en_US', is returned unchanged.
            return mainActivity.getResources().getConfiguration().locale.toString();
        }
        return "";
    }
    /**
     * Unlike the form without arguments, this keeps any '#' script suffix. gameStage and sdkStage
     * report this form, so a Hans locale is sent as 'zh_CN_#Hans'.
     */
    @Override
    public String getLanguage(Activity activity)
    {
        return activity.getResources().getConfiguration().locale.toString();
    }

    public String getNickname()
    {
        return nickname;
    }

    public String getAccessToken()
    {
        return accessToken;
    }


    public int getBindFacebook()
    {
        return bindFacebook;
    }

    public void setBindFacebook(int bindFacebook){
        this.bindFacebook = bindFacebook;
    }
    public int getBindGoogle()
    {
        return bindGoogle;
    }

    public void setBindGoogle(int bindGoogle){
        this.bindGoogle = bindGoogle;
    }

    /**
     * Puts an order into historyOrderMap only, keyed by order ID, so a repeated ID replaces the
     * earlier entry. It may run before initialize, which keeps an existing map instead of creating
     * a new one, so these orders survive initialization. Orders added here are matched by order ID
     * during the purchase history replay.
     */
    public void addOrder(Order order){
        if (this.historyOrderMap == null)
        {
            this.historyOrderMap = new HashMap<>();
        }
        this.historyOrderMap.put(order.getOrderId(), order);
    }

    public void setIsCheckUpdate(boolean isCheckUpdate){
        this.isCheckUpdate = isCheckUpdate;
    }

    public OnSwitchCallback getSwitchCallback(){
        return switchCallback;
    }

    public PayCallback getPayCallback(){
        return payCallback;
    }

    public boolean isInitialized(){
        return initialized;
    }

    //订单数据
    private Map<String, Order> orderMap;
    /**
     * orderMap holds orders launched in this session and is searched by SKU in the purchase
     * listener. historyOrderMap also holds orders added through addOrder and is searched by order
     * ID when purchase history is replayed. doValidate removes an order from both once the server
     * answers with its ID.
     */
    private Map<String, Order> historyOrderMap;

    /**
     * Timestamps in milliseconds used by pay's 500 ms guard against repeated taps.
     */
    private long lastClickTime;
    private long currentTime;

    //单例
    private static YoFiSdkImp imp;

    /**
     * Built in initGoogleBilling. doBilling, the consume and acknowledge helpers and both SKU
     * queries use it, so all of them need initialize to have run.
     */
    private BillingClient billingClient;

    /**
     * Bound to the Looper of the thread that creates this object. The delayed consume and the 5 s
     * retry in consumePuchase are posted to it.
     */
    private Handler handler = new Handler();

    public YoFiSdkImp(){
        // Any further construction replaces the instance returned by instance(), and the state of
        // the earlier object is no longer reachable through it.
        imp =this;
    }
    //返回实例
    public static YoFiSdkImp instance(){
        return imp;
    }

    /**
     * Can run before initialize: it sets up CommonUtils and settings itself and refreshes the app
     * ID and key from manifest metadata. It then asks the server for the state of this package,
     * channel and version. With no network it calls onFailed with NETWORK_NOT_ALLOWED and sends no
     * request.
     */
    @Override
    public void getServerState(final Activity activity,final IFlashCallback cb){

        CommonUtils.instance().init(activity);
        if (!CommonUtils.instance().isNetWorkActive()) {
            Log.v("YoFiSdkImp","network is bad");
            cb.onFailed(WebResult.NETWORK_NOT_ALLOWED.code);
            return;
        }

        if (settings == null)
        {
            settings = activity.getSharedPreferences("YoFiSdk", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = settings.edit();

        //包名
        String pkg_name = activity.getPackageName();

        //版本
        String ver_name = CommonUtils.instance().getAppVersionName(activity);

        int channel = 0;

        try {
            PackageManager pm = activity.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(pkg_name, PackageManager.GET_META_DATA);

            // channel stays 0 if the package lookup fails, and metaData.getInt also gives 0 when
            // YOFI_CHANNEL is missing.
            channel = info.metaData.getInt("YOFI_CHANNEL");

            // YOFI_APPID must be present in the metadata for the trim to succeed. Only the app ID
            // is trimmed; the key is stored as written.
            editor.putString("YOFI_APPID", info.metaData.getString("YOFI_APPID").trim());
            editor.putString("YOFI_APPKEY", info.metaData.getString("YOFI_APPKEY"));
            editor.commit();

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }

        WebAPI.getServerState(pkg_name, channel, ver_name,
                new WebAPICallback() {
                    @Override
                    public void onSuccess(JSONObject o) {

                        JSONObject obj = new JSONObject();
                        try {
                            // Only data.state is passed on, and code is always 0 in the JSON given
                            // to cb. If data or state is missing, the JSON lacks state but
                            // onSuccess still fires.
                            JSONObject data = o.getJSONObject("data");
                            int code = 0;
                            obj.put("code", code);
                            int state = data.getInt("state");
                            obj.put("state", state);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        cb.onSuccess(obj.toString());
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        JSONObject obj = new JSONObject();
                        try {
                            code = 0;
                            obj.put("code", code);
                            int state = 0;
                            obj.put("state", state);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        cb.onSuccess(obj.toString());
                    }
                });
    }

    //初始化配置,函数

    @Override
    public int initialize(final Activity activity, final SDKInitCallback cb)
    {
        // Sets mainActivity first, because the background ad ID task and every later call read it.
        // A repeated call after a successful one refreshes mainActivity and isDebug, then returns
        // 0 without redoing any setup.
        Log.d("YoFi","======start init======");
        mainActivity = activity;//主Activity
        //GAID
        ExecutorService service = Executors.newSingleThreadExecutor();
        // The single-thread executor runs one task that asks for the Google advertising ID and
        // stores it with setGAID. Any exception in the lookup is printed, and GAID keeps its
        // previous value.
        service.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String GAID = AdvertisingIdClient.getGoogleAdId(mainActivity.getApplicationContext());
                    YoFiSdkImp.this.setGAID(GAID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // shutdown does not wait for the task, so initialize goes on while the ad ID lookup is
        // still running.
        service.shutdown();

        String pkg_name = activity.getPackageName();

        Log.d("YoFi","======start init======222222");
        try {

            PackageManager pm = activity.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(pkg_name, PackageManager.GET_META_DATA);
            // Each failure point has its own return value: 64534 when no ApplicationInfo is
            // returned, 64533 when the metadata bundle is absent, and 64532 when the package is
            // not found. Every early return leaves initialized false.
            if (info == null)
            {
                return 64534;
            }

            if (info.metaData == null)
            {
                return 64533;
            }
            isDebug = info.metaData.getBoolean("IS_DEBUG");

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
            return 64532;
        }

        Log.d("YoFi","======start init======333333");
        // Second and later calls stop here, after mainActivity and isDebug were refreshed, so the
        // maps, database, billing and trackers are set up only once.
        if (initialized)
        {
            return 0;
        }
        // orderMap is always replaced, but historyOrderMap is kept if addOrder already created it,
        // so orders added before initialize stay available for the history replay.
        this.orderMap = new HashMap<>();
        if (this.historyOrderMap == null)
        {
            this.historyOrderMap = new HashMap<>();
        }

        // UserManager and the local tables are prepared before login and the chat screens read
        // them.
        UserManager.instance().init(activity);

        //建表
        SQLFunction.initTable(activity);


        CommonUtils.instance().init(activity);

        Log.v("YoFiSdkImp", "init start");

        // Without a network, initialize returns NETWORK_NOT_ALLOWED before storing metadata or
        // setting up billing. initialized stays false, so login fails until initialize is called
        // again with a connection.
        if (!CommonUtils.instance().isNetWorkActive()) {
            Log.v("YoFiSdkImp","network is bad");
            return WebResult.NETWORK_NOT_ALLOWED.code;
        }
        Log.v("YoFiSdkImp","network is good");

        if (settings == null)
        {
            settings = activity.getSharedPreferences("YoFiSdk", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = settings.edit();

        Log.v("YoFiSdkImp", "meta init start");
        // Copies the manifest metadata into settings so that later getters can read it without
        // another PackageManager lookup.
        try {

            PackageManager pm = activity.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(pkg_name, PackageManager.GET_META_DATA);
            if (info == null)
            {

                return 64534;
            }

            if (info.metaData == null)
            {

                return 64533;
            }
            editor.putString("YOFI_APPID", info.metaData.getString("YOFI_APPID").trim());
            editor.putString("YOFI_APPKEY", info.metaData.getString("YOFI_APPKEY"));
            editor.putInt("YOFI_CHANNEL", info.metaData.getInt("YOFI_CHANNEL"));
            editor.putString("YOFI_AF_DEV_KEY", info.metaData.getString("YOFI_AF_DEV_KEY"));

            // getBoolean gives false when FORCE_AUTHEN is missing, so false is stored in that
            // case.
            Boolean forceAuthen = info.metaData.getBoolean("FORCE_AUTHEN");
            if (forceAuthen != null)
            {
                editor.putBoolean("FORCE_AUTHEN", forceAuthen);
            }

            Log.d("forceAuthen",forceAuthen ? "true": "false");

            // The stored ID also serves as the default login username and as the AppsFlyer device
            // and customer ID below.
            String imei = CommonUtils.instance().getUniqueID(activity);
            if (imei != null)
            {
                editor.putString("YOFI_IMEI", imei);
            }

            editor.putString("YOFI_PACKAGENAME",pkg_name);

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
            return 64532;

        }
        // commit writes the values before the AppsFlyer setup below reads them back through
        // getAFKey and getImei. Without it those getters would return the empty defaults.
        editor.commit();

        // Stored before initGoogleBilling, so the purchase listener never sees it unset on this
        // path.
        this.initCallback = cb;

        String p = "promotional_packages";
        String packageName = activity.getPackageName();

        // getIdentifier returns 0 when no array named promotional_packages exists, and
        // getStringArray(0) then throws Resources.NotFoundException. The app must therefore define
        // that array, even an empty one.
        int resId = activity.getResources().getIdentifier(p,"array", packageName);

        promotional_packages = activity.getResources().getStringArray(resId);

        // googlepay初始化
        initGoogleBilling(activity);
        {
            // Activates Facebook app events, then starts AppsFlyer with the stored dev key and the
            // stored device ID. The conversion listener only logs the attribution values it
            // receives.
            Log.d("YoFiSdkImp", "start_appFlyer");
            AppEventsLogger.activateApp(activity.getApplication());

            AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
                @Override
                public void onConversionDataSuccess(Map<String, Object> map) {
                    for (String attrName : map.keySet()) {
                        Log.d("LOG_TAG", "attribute: " + attrName + " = " + map.get(attrName));
                    }

                }

                @Override
                public void onConversionDataFail(String s) {
                    Log.d("LOG_TAG", "error getting conversion data: " + s);
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> map) {
                    for (String attrName : map.keySet()) {
                        Log.d("LOG_TAG", "attribute: " + attrName + " = " + map.get(attrName));
                    }

                }

                @Override
                public void onAttributionFailure(String s) {
                    Log.d("LOG_TAG", "error onAttributionFailure : " + s);
                }
            };

            //AF初始化
            String  applicationKey = getAFKey();
            AppsFlyerLib.getInstance().init(applicationKey, conversionListener, mainActivity.getApplicationContext());
            AppsFlyerLib.getInstance().setImeiData(getImei());
            AppsFlyerLib.getInstance().setAndroidIdData(getImei());
            AppsFlyerLib.getInstance().setCustomerIdAndTrack(getImei(), activity);
            Log.d("YoFiSdkImp", "end_appFlyer");
        }
        Log.d("YoFiSdkImp", "startTracking");

        try {

            // A failure of startTracking is caught and ignored, so initialization still reaches
            // initializeAnway.
            AppsFlyerLib.getInstance().startTracking(activity.getApplication());
        } catch (Exception ex) {

        }
        Log.d("YoFiSdkImp", "endTracking");

        LittleApiImp.deviceModel();
        // initializeAnway sets initialized and starts the update check, and its 0 becomes
        // initialize's success result.
        return this.initializeAnway(activity, true);
    }


    /**
     * Builds the BillingClient with one listener for every purchase update, then opens the
     * connection. Once connected it replays purchase history to finish purchases left open
     * earlier. Purchases launched by doBilling come back through this listener.
     */
    public void initGoogleBilling(Activity context){
        LittleApiImp.clientLog("initGoogleBilling",null);
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(
                new PurchasesUpdatedListener() {

                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult
                            , @Nullable List<Purchase> purchases
                    ) {
                        Log.d("YoFiPay", "onPurchasesUpdatedStart");

                        if(purchases != null){
                            Log.d("YoFiPay", "purchases != nil");
                        }else{
                            Log.d("YoFiPay", "purchases == nil");
                        }

                        // Only an OK result with a non-empty list is processed. USER_CANCELED and
                        // other codes are just logged, and payCallback is not called for them.
                        if (billingResult.getResponseCode()
                                == BillingClient.BillingResponseCode.OK && purchases != null

                                && purchases.size() > 0) {
                                // Collects the SKUs from this update that match a
                                // promotional_packages entry, ignoring case, and reports them
                                // together after the loop. For example, purchases for A and B
                                // where only B is listed give [B].
                                ArrayList<String> activityPromo = new ArrayList<String>();
                            for (Purchase purchase : purchases) {

                                if (YoFiSdkImp.this.promotional_packages != null && YoFiSdkImp.this.promotional_packages.length > 0){

                                    for (String obj : YoFiSdkImp.this.promotional_packages) {

                                        if (purchase.getSku().equalsIgnoreCase(obj)){
                                               activityPromo.add(obj);
                                            break;
                                        }
                                    }
                                }
                                Log.d("YoFiPay", "purchases: " + purchase.getOrderId());
                                // Pending purchases are only logged in this listener; only
                                // purchased ones reach validation.
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    Log.i("yofisdk","Purchase success");
                                    LittleApiImp.clientLog("initGoogleBilling 验证成功,开始服务器验证。",null);
                                    Order order;
                                    // Matches the purchase to the first orderMap entry with the
                                    // same SKU. HashMap order is unspecified, so with two open
                                    // orders for one SKU either may be picked. A purchase with no
                                    // matching order is neither validated nor consumed here.
                                    for (Map.Entry<String, Order> entry : YoFiSdkImp.this.orderMap.entrySet()) {

                                        order = entry.getValue();
                                        if (order.getSku().equals(purchase.getSku()))
                                        {
                                            LittleApiImp.clientLog("服务器验证orderId:"+order.getOrderId(),null);
                                            // Validation is requested before consumption, passing
                                            // the purchase's SKU as productId and its original
                                            // JSON as both the signed data and the raw JSON.
                                            YoFiSdkImp.this.doValidate(order.getOrderId(), purchase.getSignature(), purchase.getOriginalJson(), purchase.getSku(),order.getCpOrderId(),purchase.getOriginalJson());

                                            if (order.getPayType().equals("inapp")){
                                                // One-time products are consumed 2 s later with the
                                                // consumeDelay tag, which lets a server-side consume
                                                // error be retried. Subscriptions are acknowledged
                                                // instead, and only if not already acknowledged.
                                                YoFiSdkImp.this.handler.postDelayed(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        YoFiSdkImp.this.consumePuchase(purchase, consumeDelay);

                                                    }
                                                }, 2000);
                                            }else if(order.getPayType().equals("subs")){

                                                if (!purchase.isAcknowledged()){
                                                    YoFiSdkImp.this.acknowledgePurchase(purchase);
                                                }
                                            }
                                            // Stops after the first order with this SKU, so one
                                            // purchase validates at most one order.
                                            break;
                                        }
                                    }
                                }else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                    Log.i("yofisdk","Purchase pending,need to check");
                                }
                            }
                            // Runs once per update, after every purchase in it has been checked.
                            if (activityPromo.size() > 0){
                                initCallback.onPromotionalPackages(activityPromo);
                            }

                            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                                // Handle an error caused by a user cancelling the purchase flow.
                                Log.i("yofisdk","Purchase cancel");

                        } else {
                            Log.i("yofisdk","Pay result error,code="+billingResult.getResponseCode()+"\nerrorMsg="+billingResult.getDebugMessage());
                            LittleApiImp.clientLog("支付错误:"+billingResult.getResponseCode()+"\nerrorMsg="+billingResult.getDebugMessage(),null);
                        }


                    }
                }
        ).build();

        ServiceConnection mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
            }
        };

        ArrayList<String> skuList = new ArrayList<> ();
        skuList.add("premiumUpgrade");
        skuList.add("gas");
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                Log.i("yofisdk", "billingResult Code=" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    Log.i("yofisdk","Init success,The BillingClient is ready");
                    // After a successful connection, both INAPP and SUBS history are replayed. A
                    // disconnect is only logged.
                    queryAndConsumePurchase();

                }else{
                    Log.i("yofisdk","Init failed,The BillingClient is not ready,code="+billingResult.getResponseCode()+"\nMsg="+billingResult.getDebugMessage());
                }

            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.i("yofisdk","Init failed,Billing Service Disconnected,The BillingClient is not ready");
            }
        });

    }

    private void queryAndConsumePurchase(){

            // Two independent asynchronous queries; their callbacks may arrive in either order.
            queryAndConsumePurchase(BillingClient.SkuType.INAPP);
            queryAndConsumePurchase(BillingClient.SkuType.SUBS);

    }

    private void queryAndConsumePurchase(final String  payType){


        // Each history record is rebuilt as a Purchase from its JSON and signature so that its
        // state and acknowledgement can be read. A record whose JSON fails to parse is printed and
        // skipped.
        billingClient.queryPurchaseHistoryAsync(payType, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {

                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && list != null){
                    for (PurchaseHistoryRecord record:list) {
                        try {
                            Purchase purchase = new Purchase(record.getOriginalJson(),record.getSignature());
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                // In-app items are consumed at once with the consumeImmediately
                                // tag, so a server error here is not retried. Unacknowledged
                                // subscriptions are acknowledged, and both happen without waiting
                                // for validation.
                                if (payType.equals(BillingClient.SkuType.INAPP)){
                                    YoFiSdkImp.this.consumePuchase(purchase, consumeImmediately);
                                }else if(payType.equals(BillingClient.SkuType.SUBS) && !purchase.isAcknowledged()){
                                        YoFiSdkImp.this.acknowledgePurchase(purchase);
                                }
                                Order order;
                                // Validation happens only when historyOrderMap holds an order with
                                // the same order ID. Purchases without such an order are consumed
                                // or acknowledged but not validated. This path passes the order's
                                // SKU, while the live listener passes the purchase's.
                                for (Map.Entry<String, Order> entry : YoFiSdkImp.this.historyOrderMap.entrySet()) {

                                    order = entry.getValue();
                                    if (order.getOrderId().equals(purchase.getOrderId())) {
                                        YoFiSdkImp.this.doValidate(order.getOrderId(), purchase.getSignature(), purchase.getOriginalJson(), order.getSku(), order.getCpOrderId(), purchase.getOriginalJson());
                                        break;
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

    }

    /**
     * Sends the receipt to the server with the current accessToken. On any reply, the echoed
     * orderId is removed from both maps and the database before the code is checked. Code 0 then
     * calls payCallback.onSuccess and records a Purchase event; other codes call onFailed and show
     * an error toast.
     */
    private void doValidate(final String orderId,final String signture, final String signtureData,final String sku, final String cpOrderId,final String originalJson){

        WebAPI.validate(accessToken,orderId,signture,signtureData, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject o) {
                LittleApiImp.clientLog("服务器验证成功回调orderId:"+orderId+"    res:"+o,null);
                JSONObject obj = null;
                int code = 0;
                try {
                    code = o.getInt("code");
                    String msg = o.getString("msg");
                    obj = o.getJSONObject("data");
                    if (obj.has("orderId")){
                        String tmpOrderId = obj.getString("orderId");
                        // An empty or missing orderId leaves the order stored, so a later history
                        // replay can match and validate it again.
                        if (tmpOrderId.length() > 0){

                            YoFiSdkImp.this.orderMap.remove(tmpOrderId);
                            YoFiSdkImp.this.historyOrderMap.remove(tmpOrderId);
                            Object[] args = new Object[1];
                            args[0] = tmpOrderId;

                            Boolean result = SQLFunction.deleteOrder(mainActivity, args);
                            LittleApiImp.clientLog("删除已验证订单:"+orderId+(result ? "成功":"失败")+o,null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Code 0 means the server accepted the receipt. The same callData fields go to the
                // game on both branches.
                if (code == 0){

                    try {
                        JSONObject callData = new JSONObject();
                        callData.put("signture",signture);
                        callData.put("signtureData",signtureData);
                        callData.put("productId",sku);
                        callData.put("cpOrderId",cpOrderId);
                        callData.put("originalJson",originalJson);
                        if (YoFiSdkImp.this.payCallback != null) {
                            YoFiSdkImp.this.payCallback.onSuccess(callData.toString());
                        }

                        // These fields feed eventRecord's Purchase branch, which parses
                        // goodsAmount as a BigDecimal and currencyCode as an ISO 4217 code, for
                        // example '4.99' and 'USD'.
                        String goodsId=obj.getString("goodsId");
                        String goodsName=obj.getString("goodsName");
                        String goodsAmount=obj.getString("goodsAmount");
                        String currencyCode=obj.getString("currencyCode");

                        Bundle bundle = new Bundle();
                        bundle.putString("content",goodsName);
                        bundle.putString("content_id",goodsId);
                        bundle.putString("revenue",goodsAmount);
                        bundle.putString("currency",currencyCode);

                        YoFiSdkImp.this.eventRecord("Purchase",bundle);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }else{

                    try {
                        JSONObject callData = new JSONObject();
                        callData.put("signture",signture);
                        callData.put("signtureData",signtureData);
                        callData.put("productId",sku);
                        callData.put("cpOrderId",cpOrderId);
                        callData.put("originalJson",originalJson);

                        if (YoFiSdkImp.this.payCallback != null) {
                            YoFiSdkImp.this.payCallback.onFailed(code, callData.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The toast text is the string resource named error_code_ followed by the
                    // code, such as error_code_1003 for code 1003. Every code the server can send
                    // needs a matching resource.
                    int module = mainActivity.getResources().getIdentifier("error_code_" + code, "string", mainActivity.getPackageName());
                    String msg = String.format(mainActivity.getResources().getString(module));
                    ToastUtils.show(mainActivity,msg);
                }

            }

            @Override
            public void onFailure(int code, String msg) {

                // A transport failure leaves the order in both maps and in the database, so a
                // later history replay can validate it again. The game still gets onFailed with
                // the transport code.
                LittleApiImp.clientLog("服务器验证失败回调orderId:" + orderId + "    code:" + code + "   msg:" + msg,null);

                try {
                    JSONObject callData = new JSONObject();
                    callData.put("signture",signture);
                    callData.put("signtureData",signtureData);
                    callData.put("productId",sku);
                    callData.put("cpOrderId",cpOrderId);
                    callData.put("originalJson",originalJson);
                    if (YoFiSdkImp.this.payCallback != null) {
                        YoFiSdkImp.this.payCallback.onFailed(code, callData.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                int module = mainActivity.getResources().getIdentifier("error_code_" + code, "string", mainActivity.getPackageName());
                String msg2 = String.format(mainActivity.getResources().getString(module));
                ToastUtils.show(mainActivity,msg2);

            }
        });
    }

    /**
     * Consumes the purchase token so the item can be bought again. The retry happens only when the
     * consume followed a live purchase (consumeDelay) and the debug message contains 'Server
     * error, please try again'. It then replays INAPP history after 5 s, which consumes any owned
     * items with the immediate tag, so it retries at most once per live purchase.
     */
    private void consumePuchase(final Purchase purchase, final int consumeState){
        // Create a new ConsumeParams object.
        ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
        // 设置 purchase token.
        consumeParams.setPurchaseToken(purchase.getPurchaseToken());
        // 设置开发者自定义的值
        consumeParams.setDeveloperPayload(purchase.getDeveloperPayload());
        // Create the listener
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                Log.i("yofisdk","onConsumeResponse, code="+billingResult.getResponseCode());
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    Log.i("yofisdk","onConsumeResponse,code=BillingResponseCode.OK");

                } else {
                    Log.i("yofisdk","onConsumeResponse=getDebugMessage=="+billingResult.getDebugMessage());
                    if (consumeState == consumeDelay && billingResult.getDebugMessage().contains("Server error, please try again")){
                        //延迟5s重新处理
                        YoFiSdkImp.this.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                YoFiSdkImp.this.queryAndConsumePurchase(BillingClient.SkuType.INAPP);
                            }
                        },5000);
                    }
                }
            }
        };
        // 使用异步方法消耗
        billingClient.consumeAsync(consumeParams.build(), listener);

    }

    /**
     * Failures are only logged. The history replay after the next billing connection acknowledges
     * any subscription that is still unacknowledged.
     */
    private void acknowledgePurchase(final Purchase purchase){

        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener()  {

            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                if ( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    Log.i("yofisdk","Acknowledge purchase success");

                }else {
                    Log.i("yofisdk","Acknowledge purchase failed,code="+ billingResult.getResponseCode() + ",\nerrorMsg=" + billingResult.getDebugMessage());
                }
            }
        };

        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);


    }

    //实际初始化

    private int initializeAnway(final Activity activity, boolean initialize_need_auth) {
        // Builds the path 'YoFi Created/' inside the app's private tmp directory. getDir creates
        // tmp, so the single-level mkdir is enough.
        this.externalStorageDirectory = activity.getDir("tmp", Context.MODE_PRIVATE).getAbsolutePath() + "/YoFi Created/";

        final File filePath = new File(this.externalStorageDirectory);
        if (!filePath.exists()) {

            filePath.mkdir();

        }

        Log.v("YoFiSdkImp", "resource init 1");
        // initialized is set before checkUpdate gets its reply, so login can run before the update
        // answer arrives. Once a prompt shows, isCheckUpdate blocks later login calls.
        this.initialized = true;

        Log.v("YoFiSdkImp", "resource init success");
        checkUpdate(activity);

        return 0;
    }

    protected void uploadInstall()
    {
        try {
            //利用json对象包装参数
            JSONObject para = new JSONObject();
            para.put("app_id", this.getAppId());
            para.put("imei", this.getImei());
            para.put("channel", this.getAppChannel());
            para.put("model", android.os.Build.MODEL);
            para.put("os", android.os.Build.VERSION.RELEASE);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    //上传卸载
    public void uploadUninstall()
    {
        try {
            //利用json对象包装参数
            final JSONObject para = new JSONObject();
            para.put("app_id", this.getAppId());
            para.put("imei", this.getImei());
            para.put("channel", this.getAppChannel());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //登录，输出参数1登录成功，输出参数错误返回
    @Override
    public void login(final Activity activity, final OnLoginCallback cb){
        if(isCheckUpdate) {
            return;
        }

        if (!this.initialized)
        {
            cb.onLoginFailed(64532);
            return;
        }

        final String ver_name = CommonUtils.instance().getAppVersionName(activity);

        // The loading text comes from the start_to_login string resource. The dialog is dismissed
        // first in both network callbacks.
        final LoadingDialog loadingDialog = new LoadingDialog(activity, activity.getResources().getString(activity.getResources().getIdentifier("start_to_login", "string", activity.getPackageName())));
        loadingDialog.show();

        String username = UserManager.instance().getDefaultUser();
        String pwd = UserManager.instance().getPassword();

        if (username.length() == 0)
        {
            username = CommonUtils.instance().getUniqueID(activity);
        }
        if (pwd.length() == 0)
        {
            pwd = CommonUtils.instance().md5(username);
        }
        final String  user = username;
        final String  pass = pwd;

        // pwd and pass hold the same value at this point; the callback saves pass together with
        // user.
        LittleApiImp.accountLogin(user,pwd,ver_name, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject o) {
                loadingDialog.dismiss();
                JSONObject obj = null;
                int code = 0;
                String msg;
                String nickname = "";
                String accessToken = "";
                int bindFacebook = 0;
                int bindGoogle = 0;
                String uuid = "";
                int bindEmail = 0;
                //解析数据
                try {
                    // Each optional field keeps its empty or zero default when the response lacks
                    // it, and those defaults are then copied into the session.
                    code = o.getInt("code");
                    msg = o.getString("msg");
                    obj = o.getJSONObject("data");

                    if (obj.has("nickname")) {
                        nickname = obj.getString("nickname");
                    }
                    if (obj.has("accessToken")) {
                        accessToken = obj.getString("accessToken");
                    }
                    if (obj.has("isBindFacebook")) {
                        bindFacebook = obj.getInt("isBindFacebook");
                    }
                    if (obj.has("isBindGoogle")) {
                        bindGoogle = obj.getInt("isBindGoogle");
                    }
                    if (obj.has("uuid")) {
                        uuid = obj.getString("uuid");
                    }
                    if (obj.has("isBindEmail")){
                        bindEmail = obj.getInt("isBindEmail");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (code == 0) {

                    // Credentials are saved only on code 0, so a refused login keeps any earlier
                    // saved account.
                    UserManager.instance().saveUserInfo( user, pass, nickname);

                    //对接结束之后的回调函数
                    YoFiSdkImp.instance().sdkStage(30);
                    // Stage 30 is reported before the session fields are copied, and stage 80
                    // after. Because the fields are set before onLoginSuccess, the game can call
                    // pay from inside that callback.
                    YoFiSdkImp.instance().setUuid(uuid);

                    Content content = SQLFunction.content;

                    // welcome_back is used as a format string with the nickname as its argument,
                    // and the toast shows at the top centre.
                    @SuppressLint("ShowToast") Toast toast = Toast.makeText(activity,String.format(activity.getResources().getString(activity.getResources().getIdentifier("welcome_back","string", activity.getPackageName())),nickname), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();

                    YoFiSdkImp.instance().setAccessToken(accessToken);
                    YoFiSdkImp.instance().setNickname(nickname);
                    YoFiSdkImp.instance().setBindFacebook(bindFacebook);
                    YoFiSdkImp.instance().setBindGoogle(bindGoogle);
                    YoFiSdkImp.instance().setBindEmail(bindEmail);

                    JSONObject objnow = new JSONObject();
                    try {
                        objnow.put("code", 0);
                        objnow.put("accessToken",accessToken);
                        objnow.put("msg", "ok");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //对接结束之后的回调函数
                    YoFiSdkImp.instance().sdkStage(80);
                    cb.onLoginSuccess(objnow.toString());

                    long contentId = 0;

                    //成功后查询是否有未读消息
                    if (SQLFunction.content != null)
                    {
                        // An existing Content object only gets its ID refreshed from the database;
                        // otherwise a new one is created from the stored ID.
                        contentId = SQLFunction.getContentId(activity);

                        SQLFunction.content.setId(contentId);
                    }
                    else
                    {
                        //创建一个新的content
                        SQLFunction.content = new Content(SQLFunction.getContentId(mainActivity));
                        contentId = SQLFunction.getContentId(activity);
                    }

                    // Loads SQLFunction.MAX_MSG_ID before the query, so the request carries the
                    // highest stored message ID.
                    SQLFunction.getMaxMsgId(activity);

                    // A contentId of 0 means no conversation is stored, so no unread check is
                    // made.
                    if (contentId != 0)
                    {
                        WebAPI.queryMessage(accessToken, contentId, SQLFunction.MAX_MSG_ID, new WebAPICallback() {
                            @Override
                            public void onSuccess(JSONObject o) {

                                //解析数据
                                try {
                                    int code = o.getInt("code");
                                    String msg = o.getString("msg");
                                    JSONObject data = o.getJSONObject("data");
                                    if (data.has("list"))
                                    {
                                        JSONArray arr = data.getJSONArray("list");
                                        if (arr.length() > 0)
                                        {
                                            // Fires once per check when the list is non-empty,
                                            // whatever its length. A failed check is only logged.
                                            cb.onHaveNewMessages();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                Log.d("error", msg);
                            }
                        });

                    }

                } else {

                    // Both a server refusal and a transport failure call onLoginFailed with the
                    // code and show the matching error_code_ string.
                    cb.onLoginFailed(code);
                    int module = mainActivity.getResources().getIdentifier("error_code_" + code, "string", mainActivity.getPackageName());
                    String msg2 = String.format(mainActivity.getResources().getString(module));
                    ToastUtils.show(mainActivity,msg2);

                }
            }

            @Override
            public void onFailure(int code, String msg) {


                loadingDialog.dismiss();

                cb.onLoginFailed(code);
                int module = mainActivity.getResources().getIdentifier("error_code_" + code, "string", mainActivity.getPackageName());
                String msg2 = String.format(mainActivity.getResources().getString(module));
                ToastUtils.show(mainActivity,msg2);
            }
        });

    }

    /**
     * Sends the name unchanged to both Facebook and AppsFlyer with no parameters. Unlike the
     * two-argument form, it maps no names.
     */
    @Override
    public void eventRecord(final String eventName) {

        AppEventsLogger.newLogger(mainActivity).logEvent(eventName);

        Map<String, Object> eventValues = new HashMap<String, Object>();

        Log.d("eventRecord", "start_eventRecord");
        AppsFlyerLib.getInstance().trackEvent(mainActivity.getApplicationContext(), eventName, eventValues, new AppsFlyerTrackingRequestListener() {
            @Override
            public void onTrackingRequestSuccess() {
                Log.d("eventRecord", "AppsFlyerLib_onTrackingRequestSuccess" + ":" + eventName);
            }

            @Override
            public void onTrackingRequestFailure(String s) {
                Log.d("eventRecord", "AppsFlyerLib_onTrackingRequestFailure" + ":" + eventName);
            }
        });;

    }

    /**
     * Maps game event names to Facebook and AppsFlyer names; unmapped names, including those with
     * empty branches, are sent as given. For example, 'RoleUpgrade' is sent as
     * fb_mobile_level_achieved and af_tutorial_completion, and 'D7' as D7 to both. Purchase is
     * handled separately and returns early.
     */
    @Override
    public void eventRecord(final String eventName, Bundle params) {

        // Null or empty names are dropped, so nothing is logged to either service for them.
        if ((eventName == null) || (eventName.length() == 0)) {
            return;
        }

        String eventFB = null;
        String eventAF = null;

        if (eventName.equals("FirstOpen")) {
            eventFB = "fb_mobile_activate_app";
            eventAF = "af_login";

        } else if (eventName.equals("ResFinish")) {

        } else if (eventName.equals("Complete_Registration")) {

            eventFB = "fb_mobile_complete_registration";
            eventAF = "af_complete_registration";

        } else if (eventName.equals("Tutorials_begin")) {

        }
        else if (eventName.equals("Tutorial_Complete")) {

        }
        else if (eventName.equals("Purchase")) {

            // Purchase needs currency and revenue in params. Currency.getInstance throws for a
            // null or unknown code, and BigDecimal throws for a revenue that is not numeric.
            String currencyCode = params.getString("currency");
            Currency currency =  Currency.getInstance(currencyCode);

            String revenue = params.getString("revenue");
            BigDecimal bigDecimal = new BigDecimal(revenue);
            AppEventsLogger.newLogger(mainActivity).logPurchase(bigDecimal, currency);

            Map<String, Object> eventValues = new HashMap<String, Object>();

            // Only these fixed AppsFlyer purchase fields are sent, with quantity always '1' and
            // validated true. Other keys in params are not forwarded on this branch.
            eventValues.put(AFInAppEventParameterName.CONTENT_ID, params.getString("content_id"));
            eventValues.put(AFInAppEventParameterName.REVENUE, params.getString("revenue"));
            eventValues.put(AFInAppEventParameterName.QUANTITY, "1");
            eventValues.put(AFInAppEventParameterName.VALIDATED, true);
            eventValues.put(AFInAppEventParameterName.CURRENCY, currency);


            AppsFlyerLib.getInstance().trackEvent(mainActivity.getApplicationContext(), AFInAppEventType.PURCHASE, eventValues, new AppsFlyerTrackingRequestListener() {
                @Override
                public void onTrackingRequestSuccess() {
                    Log.i("eventRecord", "AppsFlyerLib_onTrackingRequestSuccess" + ":" + eventName);
                }

                @Override
                public void onTrackingRequestFailure(String s) {
                    Log.i("eventRecord", "onTrackingRequestFailure" + ":" + eventName);
                }
            });

            return ;
        }
        else if (eventName.equals("CompleteNormal")) {

        }
        else if (eventName.equals("CompleteElite")) {

        }
        else if (eventName.equals("D2")) {

        }
        else if (eventName.equals("D7")) {

        }
        else if (eventName.equals("RoleUpgrade")) {
            eventFB = "fb_mobile_level_achieved";
            eventAF = "af_tutorial_completion";

        }

        if (eventFB == null) {
            eventFB = eventName;
        }
        if (eventAF == null) {
            eventAF = eventName;
        }

        // params must not be null on this path, because its keySet is read below. Values are read
        // with getString, so non-string values such as ints become null in the AppsFlyer map.
        AppEventsLogger.newLogger(mainActivity).logEvent(eventFB, params);

        Map<String, Object> eventValues = new HashMap<String, Object>();

        for (String key : params.keySet()) {
            eventValues.put(key, params.getString(key));

            Log.i("AppEventsLogger", "key:" + key + ",  value:" + params.getString(key));

        }

        Log.d("result:",eventValues.toString());

        AppsFlyerLib.getInstance().trackEvent(mainActivity.getApplicationContext(), eventAF, eventValues, new AppsFlyerTrackingRequestListener() {
            @Override
            public void onTrackingRequestSuccess() {
                Log.i("eventRecord", "AppsFlyerLib_onTrackingRequestSuccess" + ":" + eventName);
            }

            @Override
            public void onTrackingRequestFailure(String s) {
                Log.i("eventRecord", "onTrackingRequestFailure" + ":" + eventName);
            }
        });


    }

    /**
     * Keeps cb for the account menu, then opens ContainerActivity on the menu screen over
     * mainActivity with no transition animation.
     */
    @Override
    public void switchAccount(final OnSwitchCallback cb){

        this.switchCallback = cb;

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("FUNCTION_CODE",Constants.FUNC_CODE_MENU);
        intent.putExtras(bundle);
        intent.setClass(mainActivity, ContainerActivity.class);
        mainActivity.startActivity(intent);
        mainActivity.overridePendingTransition(0,0);
    }


    public void logout(final String  accessToken, final IFlashCallback cb){

        LittleApiImp.logout(accessToken,cb);
    }


    /**
     * Asks the server for messages in the stored conversation, passing MAX_MSG_ID, and stores each
     * returned message in the local database. It then opens the chat when local history exists and
     * the contact form when it does not. If the request fails, it decides from the local database
     * alone.
     */
    @Override
    public void showContact(final String roleId, final String roleName, final String serverId){

        Content content = SQLFunction.content;
        Log.d("showContact","SQLFunction.content != null");
        Log.d("showContact","SQLFunction.content.getFlag() == 1");
        Log.d("showContact","queryMessage");
        // getContentId reads the stored conversation ID; the login path treats 0 as no
        // conversation, but this query is sent with whatever value it returns.
        long contentId = SQLFunction.getContentId(mainActivity);

        WebAPI.queryMessage(accessToken,contentId,SQLFunction.MAX_MSG_ID,new WebAPICallback() {

            @Override
            public void onSuccess(JSONObject o)
            {
                Log.d("showContact","queryMessage success:" + o);
                JSONObject obj = null;
                int code = 0;
                String msg = "";
                ArrayList<Message> lst = null;
                int closeFlag = 0;

                //解析数据
                try {
                    code = o.getInt("code");
                    msg = o.getString("msg");
                    obj = o.getJSONObject("data");

                    if (obj.has("list")) {
                        JSONArray arr = obj.getJSONArray("list");
                        for (int i = 0; i < arr.length(); ++i) {
                            JSONObject item = arr.getJSONObject(i);
                            String content = item.getString("content");
                            int messageType = item.getInt("msgType");
                            long sendUserId = item.getLong("receiverId");
                            long createTime = item.getLong("createTime");
                            long contentId = item.getLong("contentId");
                            long messageId = item.getLong("id");
                            Message message = new Message(content, Constants.MESSAGE_TYPE.RECEIVE.getValue(), messageType, 0, sendUserId, createTime);
                            message.setMsgId(messageId);
                            message.setContentId(contentId);

                            // The 14 values follow the order that SQLFunction.insert expects.
                            // args[1] is the current uuid, so SQLFunction.query by that uuid finds
                            // the message later.
                            Object[] args = new Object[14];
                            args[0] = message.getId();
                            args[1] = uuid;
                            args[2] = message.getContentId();
                            args[3] = message.getContent();
                            args[4] = message.getData();
                            args[5] = message.getPath();
                            args[6] = message.getType();
                            args[7] = message.getMsgType();
                            args[8] = message.getSenderId();
                            args[9] = message.getReceiverId();
                            args[10] = message.getCreateTime();
                            args[11] = message.getFlag();
                            args[12] = message.getMsgId();
                            args[13] = message.getUploaded();

                            SQLFunction.insert(mainActivity, args);

                            // MAX_MSG_ID rises to the highest ID seen, so the next query carries
                            // the newer bound. For example, messages 41 and 42 set it to 42.
                            if (messageId > SQLFunction.MAX_MSG_ID)
                            {
                                SQLFunction.MAX_MSG_ID = messageId;

                            }
                        }

                    }
                    String user = YoFiSdkImp.instance().getUuid();
                    lst = SQLFunction.query(mainActivity, user);

                    Boolean isCreated=false;

                    // Checks the newest local message. The conversation counts as open only when
                    // that message's type is not END, and only then is closeFlag read.
                    if(lst.size()>0){
                        Message message = lst.get(lst.size() - 1);

                        if (message.getMsgType()!= Constants.MESSAGE_TYPE.END.getValue()){
                            isCreated =true;
                        }

                    }

                    if (obj.has("closeFlag") && isCreated) {
                        closeFlag = obj.getInt("closeFlag");
                        // A closeFlag of 1 appends a local end message with a timestamp in
                        // seconds. closeFlag is then passed to showChat as CONTENT_CLOSED.
                        if (closeFlag == 1) {
                            //如果后台产物此关闭flag，为客户端添加一条系统消息
                            long time = System.currentTimeMillis() / 1000;
                            Message tmp = new Message("", Constants.MESSAGE_TYPE.RECEIVE.getValue(), Constants.MESSAGE_CONTENT_TYPE.END.getValue(), 0, 0, time);
                            Object[] args = new Object[14];
                            args[0] = tmp.getId();
                            args[1] = user;
                            args[2] = tmp.getContentId();
                            args[3] = tmp.getContent();
                            args[4] = tmp.getData();
                            args[5] = tmp.getPath();
                            args[6] = tmp.getType();
                            args[7] = tmp.getMsgType();
                            args[8] = tmp.getSenderId();
                            args[9] = tmp.getReceiverId();
                            args[10] = tmp.getCreateTime();
                            args[11] = tmp.getFlag();
                            args[12] = tmp.getMsgId();
                            args[13] = tmp.getUploaded();
                            SQLFunction.insert(mainActivity, args);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // FUNCTION_CODE selects the ContainerActivity screen: the contact form when there is
                // no local history, and the chat through showChat otherwise.
                if (lst != null && lst.size() != 0)
                {
                    // With local history the chat opens, and closeFlag stays 0 unless the server
                    // set it for an open conversation.
                    showChat(closeFlag,roleId,roleName,serverId);

                }
                else{

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("FUNCTION_CODE",Constants.FUNC_CODE_CONTACT);
                    if (roleName != null)
                        bundle.putString("roleName",roleName);
                    if (serverId != null)
                        bundle.putString("serverId",serverId);
                    if (roleId != null)
                        bundle.putString("roleId",roleId);

                    intent.putExtras(bundle);
                    intent.setClass(mainActivity, ContainerActivity.class);
                    mainActivity.startActivity(intent);
                    mainActivity.overridePendingTransition(0,0);
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                Log.d("showContact","queryMessage Failure:" + msg);

                //从数据库取消息记录
                ArrayList<Message> lst = SQLFunction.query(mainActivity,uuid);

                // The failure path opens the chat as not closed (0) when local history exists, and
                // the contact form otherwise.
                if (lst!= null && lst.size() != 0)
                {
                     showChat(0,roleId,roleName,serverId);
                }
                else{

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("FUNCTION_CODE",Constants.FUNC_CODE_CONTACT);
                    if (roleName != null)
                        bundle.putString("roleName",roleName);
                    if (serverId != null)
                        bundle.putString("serverId",serverId);
                    if (roleId != null)
                        bundle.putString("roleId",roleId);

                    intent.putExtras(bundle);
                    intent.setClass(mainActivity, ContainerActivity.class);
                    mainActivity.startActivity(intent);
                    mainActivity.overridePendingTransition(0,0);
                }
            }
        });

    }

    /**
     * Opens ContainerActivity on the chat screen with closeFlag as CONTENT_CLOSED. Null role
     * fields are left out of the extras rather than stored as null.
     */
    private void showChat(int contentClosed, String roleId, String roleName, String serverId){

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("FUNCTION_CODE",Constants.FUNC_CODE_CHAT);
        bundle.putInt("CONTENT_CLOSED",contentClosed);
        if (roleName != null)
            bundle.putString("roleName",roleName);
        if (serverId != null)
            bundle.putString("serverId",serverId);
        if (roleId != null)
            bundle.putString("roleId",roleId);

        intent.putExtras(bundle);
        intent.setClass(mainActivity, ContainerActivity.class);
        mainActivity.startActivity(intent);
        mainActivity.overridePendingTransition(0,0);
    }

    //支付
    @Override
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void pay(final Context context, final PayInfo payInfo, final PayCallback cb)
    {
        // Stores cb as the single payCallback that doValidate and doBilling report to, replacing
        // any earlier one. It then asks the server for an order and, on code 0, starts Google
        // billing with the returned order ID and SKU.
        this.payCallback = cb;


        {
            // Calls within 500 ms of the last accepted call return with no callback at all. For
            // example, taps at 1000 and 1300 ms keep only the first, and a tap at 1600 ms is
            // accepted and becomes the new reference. cb was already stored above, even for a
            // dropped call.
            if (lastClickTime > 0)
            {
                currentTime = System.currentTimeMillis();
                long temp = currentTime -lastClickTime;
                if (temp < 500) {
                    return;
                } else {
                    this.lastClickTime = currentTime;
                }
            } else {

                this.lastClickTime = System.currentTimeMillis();
            }
        }

        Log.d("yofi_pay","start pay:" + context.getPackageName());

        String ver_name = CommonUtils.instance().getAppVersionName(context);

        Log.d("yofi_pay","version:" + ver_name);

        Log.d("yofi_pay","paying:" + context.getResources().getString(context.getResources().getIdentifier("paying","string", context.getPackageName())));

        Log.d("yofi_pay","roleId:" + payInfo.getRoleId());
        LittleApiImp.clientLog("生成订单用户ID:" + payInfo.getRoleId() ,null);
        Log.d("yofi_pay","start createOrder");
        LittleApiImp.createOrder(accessToken, payInfo, ver_name, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject o) {
                Log.d("yofi_pay",  "createOrder success:" + o.toString());
                LittleApiImp.clientLog("生成订单成功用户ID:" + payInfo.getRoleId()+ "   res:" + o,null);

                int code = 0;
                String orderId = "";

                // Defaults to 1 when the field is absent. getPayType maps
                // Constants.GOOGLE_PAY_TYPE.NORMAL to INAPP and any other value to SUBS.
                int googleGoodsType = 1;

                try {
                    code = o.getInt("code");
                    JSONObject obj = o.getJSONObject("data");

                    if (obj.has("orderId")){

                        orderId = obj.getString("orderId");
                    }
                    if (obj.has("googleGoodsId")){

                        // The server's Google SKU overrides the game's productId in doBilling when
                        // it is non-empty.
                        payInfo.setGoogleGoodsId(obj.getString("googleGoodsId"));
                    }
                    if (obj.has("googleGoodsType")){

                        googleGoodsType = obj.getInt("googleGoodsType");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (code == 0) {

                    String payType = YoFiSdkImp.this.getPayType(googleGoodsType);
                    YoFiSdkImp.this.doBilling(payInfo, orderId,payType);

                } else {

                    try {
                        Log.d("yofi_pay",  "createOrder failed:" + o.toString());
                        // A refused order reports the server's msg, or a fixed text when msg is
                        // missing, and billing never starts.
                        cb.onFailed(code,o.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("yofi_pay", "createOrder failed:" + o.toString());
                        cb.onFailed(code, "生成订单失败");
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.d("yofi_pay", "createOrder failed:" + msg);
                LittleApiImp.clientLog("生成订单失败用户ID:" + payInfo.getRoleId()+ "   code:"+ code+ "    msg:"+msg,null);
                cb.onFailed(code,msg);
            }
        });

    }

    /**
     * Queries details for one SKU, preferring googleGoodsId over productId, and launches the
     * purchase sheet from mainActivity. The order is recorded in both maps and the database only
     * after launchBillingFlow returns OK, so the purchase listener can match it by SKU. An empty
     * detail list or a failed query is only logged, and payCallback is not called.
     */
    private void doBilling(final PayInfo payInfo, final String orderId, final String payType) {

        List<String> skuList = new ArrayList<> ();

        if (payInfo.getGoogleGoodsId()  != null && payInfo.getGoogleGoodsId().length() > 0){
            skuList.add(payInfo.getGoogleGoodsId());
        }else {
            skuList.add(payInfo.getProductId());
        }

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(payType);
        LittleApiImp.clientLog("开始支付orderId:"+orderId+"   payType:"+payType,null);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {

                        Log.i("yofi_pay", "querySkuDetailsAsync=getResponseCode==" + billingResult.getResponseCode()+",skuDetailsList.size="+skuDetailsList.size());
                        LittleApiImp.clientLog("google支付回调orderId:"+orderId+"querySkuDetailsAsync=getResponseCode==" + billingResult.getResponseCode()+",skuDetailsList.size="+skuDetailsList.size(),null);
                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {

                            if (skuDetailsList.size() > 0) {

                                for (SkuDetails sku : skuDetailsList) {
                                    String sid = sku.getSku();
                                    Log.i("yofi_pay","Sku="+sid+",price="+sku.getPrice());
                                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(sku)
                                            .build();
                                    int responseCode = YoFiSdkImp.this.billingClient.launchBillingFlow(mainActivity, flowParams).getResponseCode();
                                    if (responseCode == BillingClient.BillingResponseCode.OK) {

                                        Log.i("yofi_pay","成功启动google支付");
                                        LittleApiImp.clientLog("成功启动google支付orderId:"+orderId,null);
                                        // The Order keeps the server order ID, the SKU that Play
                                        // returned, the pay type and the game's cpOrderId. The
                                        // database row stores the same four fields in that order.
                                        Order order = new Order(orderId, sid,payType, payInfo.getCpOrderId());
                                        YoFiSdkImp.this.orderMap.put(order.getOrderId(), order);
                                        YoFiSdkImp.this.historyOrderMap.put(order.getOrderId(), order);
                                        Object[] args = new Object[4];
                                        args[0] = order.getOrderId();
                                        args[1] = order.getSku();
                                        args[2] = order.getPayType();
                                        args[3] = order.getCpOrderId();
                                        Boolean result = SQLFunction.insertOrder(mainActivity, args);
                                        LittleApiImp.clientLog("google支付添加待验证订单:"+orderId+(result ? "成功":"失败")+payInfo.getCpOrderId(),null);

                                    }else{

                                        if(YoFiSdkImp.this.payCallback != null){
                                            // A launch that fails is reported with the billing
                                            // response code as the error code; no order is stored
                                            // for it.
                                            YoFiSdkImp.this.payCallback.onFailed(responseCode,"启动google支付失败:"+responseCode);
                                        }
                                        Log.i("yofi_pay","LaunchBillingFlow Fail,code="+responseCode);
                                        LittleApiImp.clientLog("启动google支付失败 orderId:"+orderId+"LaunchBillingFlow Fail,code="+responseCode,null);
                                    }
                                }
                            } else {
                                Log.i("yofi_pay", "skuDetailsList is empty."+billingResult.getResponseCode());

                            }
                        }else{
                            Log.i("yofi_pay", "Get SkuDetails Failed,Msg="+billingResult.getDebugMessage());
                        }
                    }
                });
    }

    private String getPayType(int googleGoodsType){

        // Any value other than NORMAL, including unknown ones, is treated as a subscription.
        if (googleGoodsType == Constants.GOOGLE_PAY_TYPE.NORMAL.getValue()){
            return BillingClient.SkuType.INAPP;
        }
        return BillingClient.SkuType.SUBS;

    }

    //游戏数据提交
    @Override
    public void submitGameData(GameData gameData,int submitType)
    {

        // Routes role data to the create, login or level-up report by submitType, all with the
        // current accessToken; any other type is ignored.
        if (submitType == Constants.SUBMIT_TYPE.CREATE.getValue()) {

            //创建角色
            LittleApiImp.createRole(accessToken,gameData);

        }
        else if (submitType == Constants.SUBMIT_TYPE.LOGIN.getValue()){
            //角色登陆
            LittleApiImp.roleLogin(accessToken,gameData);
        }
        else if (submitType == Constants.SUBMIT_TYPE.LEVELUP.getValue()){
            //角色升级
            LittleApiImp.roleLevel(accessToken,gameData);
        }
    }

    /**
     * Reports a stage only when it is higher than the stored one, then stores it, so stages are
     * sent once and in rising order. For example, with 30 stored, 20 and 30 are skipped and 40 is
     * sent. Nothing is sent before initialize sets mainActivity.
     */
    @Override
    public void gameStage(int stage)
    {
        if (mainActivity == null)
        {
            return;
        }
        if (stage <= UserManager.instance().getGameStage())
        {
            return;
        }

        LittleApiImp.gameStage(stage, CommonUtils.instance().getAppVersionCode(mainActivity), CommonUtils.instance().getAppVersionName(mainActivity), this.getLanguage(mainActivity));

        UserManager.instance().setGameStage(stage);
    }

    /**
     * Same rule as gameStage, with a separate stored value; login reports 30 and then 80 through
     * it.
     */
    public void sdkStage(int stage)
    {
        if (mainActivity == null)
        {
            return;
        }
        if (stage <= UserManager.instance().getSdkStage())
        {
            return;
        }

        LittleApiImp.sdkStage(stage, CommonUtils.instance().getAppVersionCode(mainActivity), CommonUtils.instance().getAppVersionName(mainActivity), this.getLanguage(mainActivity));

        UserManager.instance().setSdkStage(stage);
    }

    //销毁函数
    @Override
    public void destory(Context context){

    }


    //取sdk版本号
    @Override
    public String getVersion(){
        return Constants.CLIENT_VERSION;
    }


    /**
     * Clears the saved session before telling the server, so the local logout happens even if the
     * request fails. The server result is only logged, and the in-memory accessToken keeps its
     * value.
     */
    @Override
    public void logout(){
        UserManager.instance().clearSession();
        logout(accessToken, new IFlashCallback() {
            @Override
            public void onSuccess(String result) {
                Log.d("YoFiSdkImp", "logout success");
            }

            @Override
            public void onFailed(int errorCode) {
                Log.d("YoFiSdkImp", "logout failed:" + errorCode);
            }
        });
    }

    /**
     * Shows a prompt that neither the back key nor an outside touch closes. The update button
     * clears isCheckUpdate and opens url. For the POSSIBLE type it then shows the prompt again, so
     * it comes back after the user leaves for the store. Only the NOTPOSSIBLE type gets a cancel
     * button, which also clears isCheckUpdate.
     */
    private void showUpdateAlertView(int need,final String  url){
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);

        String  title = mainActivity.getResources().getString(mainActivity.getResources().getIdentifier("title_prompt", "string", mainActivity.getPackageName()));
        String  message = mainActivity.getResources().getString(mainActivity.getResources().getIdentifier("new_version_found","string", mainActivity.getPackageName()));
        String  update_now = mainActivity.getResources().getString(mainActivity.getResources().getIdentifier("update_now","string", mainActivity.getPackageName()));
        String  cancel = mainActivity.getResources().getString(mainActivity.getResources().getIdentifier("cancel","string", mainActivity.getPackageName()));

        builder.setTitle(title + "：");
        builder.setMessage(message);
        //positive button
        builder.setPositiveButton(update_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                YoFiSdkImp.this.isCheckUpdate = false;
                String  appName = CommonUtils.getAppName(mainActivity);
                YoFiSdkImp.this.launchAppDetail(appName,"",url);

                if (need == Constants.UPDATE_TYPE.POSSIBLE.getValue()) {
                    YoFiSdkImp.this.showUpdateAlertView(need, url);
                }
            }
        });
        //negative button
        if (need == Constants.UPDATE_TYPE.NOTPOSSIBLE.getValue()) {
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    YoFiSdkImp.this.isCheckUpdate = false;
                }
            });

            if (need == Constants.UPDATE_TYPE.POSSIBLE.getValue()) {
                this.showUpdateAlertView(need, url);
            }
        }

        AlertDialog updateDialog = builder.create();
        //设置dialog在界面中的属性
        updateDialog.setCanceledOnTouchOutside(true);//dialog以外的界面是否可点，false不可点，true可点
        builder.setCancelable(false);//dialog是否可以返回键小时，false不消失，true可以消失
        updateDialog.setCancelable(false);//dialog是否可以返回键小时，false不消失，true可以消失
        updateDialog.show();
    }

    //检查游戏更新
    private void checkUpdate(final Context context){

        // Sends the channel and version name. need NONE clears isCheckUpdate; any other value
        // shows the prompt and sets it, which blocks login until a dialog button clears it. A
        // reply without data, need or url is printed and leaves isCheckUpdate as it was, while a
        // transport failure clears it.
        final String ver_name = CommonUtils.instance().getAppVersionName(mainActivity);

        WebAPI.checkUpdate(this.getAppChannel(),ver_name, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject o) {
                try {
                    JSONObject data = o.getJSONObject("data");
                    int need = data.getInt("need");
                    if (need == Constants.UPDATE_TYPE.NONE.getValue()) {

                        YoFiSdkImp.this.isCheckUpdate = false;
                    } else{

                        String url = data.getString("url");

                        showUpdateAlertView(need,url);
                        YoFiSdkImp.this.isCheckUpdate = true;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                YoFiSdkImp.this.isCheckUpdate = false;
            }
        });
    }

    /**
     * Opens url in any app that handles ACTION_VIEW, limited to marketPkg when that is non-empty.
     * NEW_TASK lets the activity start as its own task, and a parse error or missing handler is
     * caught and printed.
     */
    public void launchAppDetail(String appPkg, String marketPkg, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg))
                intent.setPackage(marketPkg);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            this.mainActivity.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Maps the game's product IDs to Google Play IDs through the server, then asks Play for their
     * prices. The server's data array is read by position, so entry i must match productIdList[i];
     * for example, [p1, p2] and [g1, g2] give the map g1→p1 and g2→p2. Any failure before the Play
     * query reports '[]' through the success callback.
     */
    @Override
    public void querySkuDetailsAsync(Activity activity,final ArrayList<String> productIdList,final OnQuerySkuDetailsCallback cb){

        String packageName = activity.getPackageName();
        WebAPI.getGoodsMapping(productIdList, packageName, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject o) {

                try {
                    int code = o.getInt("code");
                     String msg = o.getString("msg");
                    JSONArray data = o.getJSONArray("data");
                    if (code == 0) {
                        ArrayList<String> list = new ArrayList<String>();
                        Map<String,String> map = new HashMap<String, String>();
                        for (int i = 0; i < data.length(); i++) {
                            String googlePlayId = data.getString(i);

                            list.add(googlePlayId);
                            map.put(googlePlayId,productIdList.get(i));

                        }
                        YoFiSdkImp.this.realQuerySkuDetailsAsync(list,map,cb);
                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cb.OnQuerySkuDetailsSuccess("[]");
            }

            @Override
            public void onFailure(int code, String msg) {
                cb.OnQuerySkuDetailsSuccess("[]");
            }
        });


    }

    /**
     * Maps one product ID to its Google Play ID and returns that SKU's currency code. Server
     * errors and unparsable replies call onFailed(1), and the map passed on stays empty.
     */
    @Override
    public void getCurrencyCode(Activity activity,String productId ,final IFlashCallback cb){

        String packageName = activity.getPackageName();
        ArrayList<String> localProductIdList = new ArrayList<>();
        localProductIdList.add(productId);
        WebAPI.getGoodsMapping(localProductIdList, packageName, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject o) {

                try {
                    int code = o.getInt("code");
                    String msg = o.getString("msg");
                    JSONArray data = o.getJSONArray("data");
                    if (code == 0) {
                        ArrayList<String> list = new ArrayList<String>();
                        Map<String,String> map = new HashMap<String, String>();
                        if (data.length() > 0){
                            list.add(data.getString(0));
                        }
                        YoFiSdkImp.this.realGetCurrencyCode(list,map,cb);
                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cb.onFailed(1);
            }

            @Override
            public void onFailure(int code, String msg) {
                cb.onFailed(1);
            }
        });

    }
    /**
     * Queries the SKUs as in-app products and passes the currency code of the first returned
     * detail to onSuccess. An empty detail list calls onFailed(1).
     */
    private void realGetCurrencyCode(ArrayList<String> skuList,Map < String, String > map,final IFlashCallback cb){
        // Specify a SkuDetailsParams instance to query for in-app products.
        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
        skuDetailsParams.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(skuDetailsParams.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {

                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                            if (skuDetailsList.size() > 0) {
                                if (skuDetailsList.size() > 0) {
                                    SkuDetails skuDetails = skuDetailsList.get(0);

                                    JSONObject obj = new JSONObject();

                                    String currencyCode = skuDetails.getPriceCurrencyCode();
                                    cb.onSuccess(currencyCode);
                                }
                            } else {
                                cb.onFailed(1);
                            }
                        }
                    }
                });
    }


    /**
     * Queries the SKUs as in-app products and builds a JSON array with productId, price,
     * priceAmount and currencyCode for each. productId is translated back through map to the
     * game's ID when known and otherwise stays the Play SKU. An empty list or a JSON error reports
     * '[]'.
     */
    private void realQuerySkuDetailsAsync(ArrayList<String> skuList,Map < String, String > map,final OnQuerySkuDetailsCallback cb){

        // Specify a SkuDetailsParams instance to query for in-app products.
        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
        skuDetailsParams.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(skuDetailsParams.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {

                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                            if (skuDetailsList.size() > 0) {
                                if (skuDetailsList.size() > 0) {

                                    try {

                                        JSONArray array = new JSONArray();
                                        for (int i = 0; i < skuDetailsList.size(); i++) {

                                            SkuDetails skuDetails = skuDetailsList.get(i);

                                            JSONObject obj = new JSONObject();

                                            String sku = skuDetails.getSku();
                                            String price = skuDetails.getPrice();
                                            String currencyCode = skuDetails.getPriceCurrencyCode();

                                            if (map.get(sku) != null) {

                                                obj.put("productId", map.get(sku));

                                            } else {
                                                obj.put("productId", sku);
                                            }

                                            // price keeps Play's formatted text, while priceAmount
                                            // below gets the stripped form.
                                            obj.put("price", price);
                                            // Drops leading characters until the string starts
                                            // with a digit, so '$4.99' becomes '4.99' and
                                            // 'US$1,200.00' becomes '1,200.00'. A trailing symbol
                                            // stays, as in '4,99 €', and a price with no digits
                                            // becomes empty.
                                            while (price.length() > 0 && (!price.matches("^[0-9]+.*"))) {
                                                price = price.substring(1,price.length());
                                            }
                                            obj.put("priceAmount", price);
                                            obj.put("currencyCode", currencyCode);
                                            array.put(obj);
                                        }

                                        cb.OnQuerySkuDetailsSuccess(array.toString());
                                    } catch (JSONException e) {
                                        cb.OnQuerySkuDetailsSuccess("[]");
                                    }


                                }
                            } else {
                                cb.OnQuerySkuDetailsSuccess("[]");
                            }
                        }
                    }
                });
    }

    public void release(){

    }
}
