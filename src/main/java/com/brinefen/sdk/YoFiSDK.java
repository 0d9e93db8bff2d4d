package com.brinefen.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.brinefen.sdk.utils.CommonUtils;
import com.brinefen.sdk.web.WebResult;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * @module SDK对外接口层，调用转发给SDKLoader提供的SDK实现。
 */
public class YoFiSDK {
	
	/**
	 * 
	 * @Title getVersion
	 * @Description SDK版本号
	 */

	public static String getVersion() {
		return SDKLoader.instance().getSDK().getVersion();
	}
	
	/**
	 * 
	 * @Title getAppId
	 * @Description APP ID
	 */
	public static String getAppId() {
		return SDKLoader.instance().getSDK().getAppId();
	}
	/**
	 * 
	 * @Title getAppKey 
	 * @Description APP KEY
	 */
	public static String getAppKey() {
		return SDKLoader.instance().getSDK().getAppKey();
	}

	/**
	 * 
	 * @Title getIsBindEmail
	 * @Description  用户是否已绑定邮箱
	 */
	public static Boolean getIsBindEmail() {
		return SDKLoader.instance().getSDK().getIsBindEmail();
	}
	/**
	 * 
	 * @Title getIsBindGoogle
	 * @Description  用户是否已绑定Google
	 */
	public static Boolean getIsBindGoogle() {
		return SDKLoader.instance().getSDK().getIsBindGoogle();
	}
	/**
	 * 
	 * @Title getIsBindFacebook
	 * @Description  用户是否已绑定Facebook
	 */
	
	public static Boolean getIsBindFacebook() {
		return SDKLoader.instance().getSDK().getIsBindFacebook();
	}
	/**
	 * 
	 * @Title getIsBind
	 * @Description 用户是否已绑定任一资源
	 */
	
	public static Boolean getIsBind() {
		return SDKLoader.instance().getSDK().getIsBind();
	}

	/**
	 * 
	 * @Title getLanguage
	 * @Description 获取当前的语言
	 */
	public static String getLanguage(Activity activity) {
		return SDKLoader.instance().getSDK().getLanguage(activity);
	}
	/**
	 * 
	 * @Title querySkuDetailsAsync
	 * @Description 商品的详细信息
	 */

	public static void querySkuDetailsAsync(Activity activity, ArrayList<String> skuList,
			OnQuerySkuDetailsCallback listener) {
		 SDKLoader.instance().getSDK().querySkuDetailsAsync(activity, skuList, listener);
	}
	/**
	 * 查询用户SKU价格和币种信息
	 * @param productId 商品ID
	 * @param callback 回调
	 */
	
	public static void getCurrencyCode(Activity activity,String productId, IFlashCallback callback){
		SDKLoader.instance().getSDK().getCurrencyCode(activity, productId, callback);
	}
	/**
	 * 
	 * @Title getAppPrivateKey
	 * @Description 获取用户的Key
	 */

	public static String getAppPrivateKey() {
		return SDKLoader.instance().getSDK().getAppPrivateKey();
	}
	/**
	 * 
	 * @Title getAppChannel
	 * @Description 获取用户的渠道
	 */

	public static int getAppChannel() {
		return SDKLoader.instance().getSDK().getAppChannel();
	}
	/**
	 * 
	 * @Title getImei
	 * @Description 获取设备唯一标识，取不到时返回空串
	 */
	public static String getImei(Context context) {
		String uId = CommonUtils.instance().getUniqueID(context);
		if(uId != null && uId.length()>0){
			return uId;
		}
		return "";
	}
	/**
	 * 
	 * @Title getModel
	 * @Description 获取用户的手机型号
	 */

	public static String getModel() {
		return SDKLoader.instance().getSDK().getModel();
	}
	/**
	 * 
	 * @Title getOS
	 * @Description 获取用户操作系统
	 */

	public static String getOS() {
		return SDKLoader.instance().getSDK().getOS();
	}
	/**
	 * 
	 * @Title getServerState
	 * @Description 获取服务器状态
	 */
	public static void getServerState(Activity ctx,IFlashCallback callback){
		if(SDKLoader.instance().getSDK() == null){
			callback.onFailed(-1007);
			return;
		}else{
		   SDKLoader.instance().getSDK().getServerState(ctx,callback);
		}
	}
	/**
	 * SDK初始化，网络不可用时直接回调失败<br>
	 * 
	 * @param activity 当前Activity
	 * @param sDKInitCallback 初始化回调
	 */

	public static void init(Activity activity, SDKInitCallback sDKInitCallback) {
		Log.d("YoFiSDK init", "=====init======");
		CommonUtils utils = CommonUtils.instance();
		utils.init(activity);
		if(utils.isNetWorkActive()){
			Log.d("YoFiSDK init", "=====start init======");
			int ret = SDKLoader.instance().getSDK().initialize(activity, sDKInitCallback);
			Log.d("YoFiSDK init", "=====end init======");
			if(ret != 0){
				sDKInitCallback.onFailed(ret);
			}else{			
				YoFiSdkImp.instance().sdkStage(10);
				sDKInitCallback.onSuccess("");
			}
		}else{
			Log.d("YoFiSDK init", "=====ERR_NETWORK======");
			sDKInitCallback.onFailed(WebResult.NETWORK_NOT_ALLOWED.code);
		}
	}

	public static void destory(Activity activity) {

		SDKLoader.instance().getSDK().destory(activity);
	}

	/**
	 * 
	 * @Title: logout
	 * @Description 登出当前用户信息
	 */

	public static void logout() {

		SDKLoader.instance().getSDK().logout();
	}

	/**
	 * 
	 * @Title: login
	 * @Description 进入登陆窗口界面
	 * @param activity 打开登陆对话框的所在
	 * @param listener 登陆回调
	 */

	public static void login(Activity activity, OnLoginCallback listener) {
		if(SDKLoader.instance().getSDK() == null){
			listener.onLoginFailed(-1007);
			return;
		}else{
		   SDKLoader.instance().getSDK().login(activity, listener);
		}
	}

	/**
	 * 
	 * @Title: eventRecord
	 * @Description 收集事件，传入事件唯一ID
	 * @param eventType
	 *            事件类型
	 */

	public static void eventRecord(String eventType) {

		SDKLoader.instance().getSDK().eventRecord(eventType);
	}

	/**
	 * 
	 * @Title: eventRecord
	 * @Description 收集事件
	 * @param eventType
	 *            事件类型
	 * @param bundle 事件参数
	 */

	public static void eventRecord(String eventType, Bundle bundle) {

		SDKLoader.instance().getSDK().eventRecord(eventType, bundle);
	}

	/**
	 * 
	 * @Title: switchAccount
	 * @Description 进行账号切换操作
	 */

	public static void switchAccount(OnSwitchCallback listener) {

		SDKLoader.instance().getSDK().switchAccount(listener);
	}

	/**
	 * 
	 * @Title: pay
	 * @Description 支付
	 * @param payInfo
	 *            支付参数
	 * @param listener
	 *            支付结果
	 */

	public static void pay(Context context, PayInfo payInfo ,PayCallback listener) {
		if(SDKLoader.instance().getSDK() == null){
			listener.onFailed(-1007,"");
			return;
		}else{
			SDKLoader.instance().getSDK().pay(context, payInfo ,listener);
		}
	}

	public static void showContact(String roleId, String roleName, String serverId) {

		SDKLoader.instance().getSDK().showContact(roleId, roleName, serverId);
	}

	/**
	 * 提交游戏数据
	 * @param gameData 游戏数据
	 * @param submitType 提交类型
	 */
	public static void submitGameData(GameData gameData,int submitType) {
		SDKLoader.instance().getSDK().submitGameData(gameData,submitType);
	}
	
	/**
	 * 添加游戏状态
	 * @param stage 状态数据
	 */
	public static void gameStage(int stage) {
		SDKLoader.instance().getSDK().gameStage(stage);
	}
	
	/**
	 * 设置渠道推广参数
	 * @param obj 推广参数
	 */
	public static void setPromotionalPackage(Array obj){

	}
}
