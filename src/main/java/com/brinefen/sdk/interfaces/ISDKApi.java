/*
 * Declares the SDK's public operations. They cover setup and teardown, account login, switch and
 * logout, store queries and payment, game progress and custom event reporting, and getters for
 * app, device and account-binding info. Work that takes time returns nothing and reports through
 * the callback object passed in, such as the login, pay or SKU query callbacks. initialize is the
 * only operation that also returns a status as an int. The bind-state getters return boxed Boolean
 * values.
 */
package com.brinefen.sdk.interfaces;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.OnLoginCallback;
import com.brinefen.sdk.OnQuerySkuDetailsCallback;
import com.brinefen.sdk.OnSwitchCallback;
import com.brinefen.sdk.PayCallback;
import com.brinefen.sdk.SDKInitCallback;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;

import java.util.ArrayList;

public interface ISDKApi {

    /**
     * 初始化
     *
     * @param activity
     * @param callback
     * @return
     */
    int initialize(Activity activity, SDKInitCallback callback);

    /**
     * The currency code for productId is delivered through flashCallback, not returned.
     */
    void getCurrencyCode(Activity activity, String productId, IFlashCallback flashCallback);

    void login(Activity activity, OnLoginCallback loginNotifier);

    /**
     * The list holds the ids to look up. The details arrive later through
     * onQuerySkuDetailsCallback.
     */
    void querySkuDetailsAsync(Activity activity, ArrayList<String> arrayList, OnQuerySkuDetailsCallback onQuerySkuDetailsCallback);

    void switchAccount(OnSwitchCallback onSwitchCallback);

    void pay(Context context, PayInfo payInfo, PayCallback payResultNotifier);

    void gameStage(int stage);

    /**
     * submitType tells the implementation what kind of event gameData describes.
     */
    void submitGameData(GameData gameData, int submitType);

    /**
     * MenuView shows this kind of version string with a "V" in front.
     */
    String getVersion();

    void destory(Context context);

    void getServerState(Activity activity, IFlashCallback communityCallback);

    /**
     * 展示游戏客服
     */
    void showContact(String roleId, String roleName, String serverId);

    String getLanguage(Activity activity);

    /**
     * 获取应用ID
     */
    String getAppId();

    String getAppKey();

    String getAppPrivateKey();

    /**
     * 获取渠道号
     */
    int getAppChannel();

    /**
     * 退出账号
     */
    void logout();

    /**
     * Return the IMEI char sequence
     */
    String getImei();

    /**
     * Return the model.
     */
    String getModel();

    /**
     * Return the system version of build.
     */
    String getOS();

    /**
     * 是否已绑定
     */
    Boolean getIsBind();

    /**
     * 是否已绑定 Google
     */
    Boolean getIsBindGoogle();

    /**
     * Like the Google check, this returns a boxed Boolean, not a primitive boolean.
     */
    Boolean getIsBindFacebook();

    Boolean getIsBindEmail();

    /**
     * 自定义事件上报
     */
    void eventRecord(String eventName, Bundle paramBundle);

    /**
     * 自定义事件上报
     */
    void eventRecord(String eventName);
}
