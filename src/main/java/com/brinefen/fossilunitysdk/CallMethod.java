/*
 * Connects a Unity game to the SDK: static methods wrap SDK calls, and the SDK's callbacks report
 * back by reflectively invoking UnityPlayer.UnitySendMessage on the game object "MainGame". Every
 * method shares the static Activity and application Context that init stores, so init must run
 * before any other method that uses them. init requests the server state and then starts SDK
 * initialization. Outcomes arrive only through callbacks, which log and may forward one string (a
 * token, product id, currency code or error code) to a named Unity method. Role notifications and
 * event records are submitted without any reply.
 */
package com.brinefen.fossilunitysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.OnLoginCallback;
import com.brinefen.sdk.OnQuerySkuDetailsCallback;
import com.brinefen.sdk.OnSwitchCallback;
import com.brinefen.sdk.PayCallback;
import com.brinefen.sdk.SDKInitCallback;
import com.brinefen.sdk.YoFiSDK;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.brinefen.sdk.web.WebResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CallMethod {

	// ------------------------静态变量--------------------------------//
	static private Context unityContext;
	/**
	 * Set by casting the context passed to init, so init must be given an Activity or the cast
	 * throws ClassCastException; SDK calls, dialogs and UI-thread posts all go through it.
	 */
	private static Activity unityActivity;
	private static CallMethod invokeSingleTon = null;
	/**
	 * Static so the Runnable posted in showAlertView can reach the builder; each call to
	 * showAlertView replaces it.
	 */
	private static AlertDialog.Builder alert;

	/**
	 * 初始化方法，程序入口之一
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		// The application context is used for Toasts and resource lookups, while the activity
		// itself is kept for SDK calls and UI-thread posts.
		unityContext = context.getApplicationContext();
		unityActivity = (Activity) context;
		// These calls only start the two requests; their outcomes come back solely through the
		// callbacks defined below.
		YoFiSDKGetServerState();
		YoFiSDKInit();
		
	}

	/**
	 * Toast显示方法
	 * 
	 * @param msg
	 *            需要显示的信息
	 */
	public static void showMessage(final String msg) {
		// Toasts must be shown on the UI thread, so the message is posted there and this method
		// can be called from any thread.
		unityActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(unityContext, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 显示对话框
	 */
	public static void showAlertView() {
		// getIdentifier yields the resource id of the string named msgAlert, which the builder's
		// int overload of setMessage then loads; the confirm button finishes the activity.
		alert = new AlertDialog.Builder(unityActivity)
				.setTitle("弹出窗口")
				.setMessage(
						unityContext.getResources().getIdentifier("msgAlert",
								"string", unityContext.getPackageName()))
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 按钮事件
						unityActivity.finish();
					}
				});
		// Only show is posted to the UI thread; the builder itself is created on the calling
		// thread.
		unityActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				alert.show();
			}
		});
	}

	/***
	 * 回调Untiy接口函数
	 * 
	 * @param goName
	 *            游戏物体名字
	 * @param methodName
	 *            方法名
	 * @param params
	 *            参数
	 * @return 是否调用成功
	 */
	private static boolean CallUnity(String goName, String methodName,
			String params) {
		// UnityPlayer is looked up by name at run time, so this class needs no compile-time Unity
		// dependency. UnitySendMessage is static, so the target passed to invoke is ignored. True
		// means the call was delivered; each reflection failure is logged and yields false, and no
		// caller here reads the result.
		try {
			Class<?> UnityPlayer = Class
					.forName("com.unity3d.player.UnityPlayer");
			Method m = UnityPlayer.getMethod("UnitySendMessage", String.class,
					String.class, String.class);
			m.invoke(UnityPlayer, goName, methodName, params);
			return true;
		} catch (ClassNotFoundException e) {
			Log.e("获取unity类", "Failed");
		} catch (NoSuchMethodException e) {
			Log.e("获取unity类的方法", "Failed");
		} catch (IllegalAccessException e) {
			Log.e("调用unity类的方法", "Failed");
		} catch (InvocationTargetException e) {
			Log.e("调用unity类的方法", "Failed");
		}
		return false;
	}

	/**
	 * 获得单例接口
	 * 
	 * @return 类实例
	 */
	public static CallMethod getInvokeClass() {
		// Created on first request and reused after; the instance holds no state, since all state
		// lives in static fields.
		if (invokeSingleTon == null) {
			invokeSingleTon = new CallMethod();
		}
		return invokeSingleTon;
	}

	// --------------------------------SDK部分逻辑-----------------------
	/**
	 * 获取服务器状态
	 */
	public static void YoFiSDKGetServerState() {
		YoFiSDK.getServerState(unityActivity, new IFlashCallback() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// The parsed state is only logged as success and is not forwarded to Unity; a
					// missing state field lands in the catch.
					int state = json.getInt("state");// 服务器状态
					Log.d("yofifossilunitysdk", "getsetverstate:success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(int errorCode) {
				// Only the network-not-allowed code is logged; any other failure code passes
				// silently.
				if (errorCode == WebResult.NETWORK_NOT_ALLOWED.code) {
					Log.e("yofifossilunitysdk", "getserverstate:failed");
				}
			}
		});
	}

	/**
	 * SDK初始化
	 */
	public static void YoFiSDKInit() {
		
		YoFiSDK.init(unityActivity, new SDKInitCallback() {

			@Override
			public void onSuccess(String params) {
				// Unity receives the SDK's params string unchanged; a failed init is only logged,
				// and the promotional package list is ignored.
				CallMethod.CallUnity("MainGame", "SDKInitSuccess", params);

				Log.d("yofifossilunitysdk", "init:success");
			}

			@Override
			public void onFailed(int failCode) {
				Log.e("yofifossilunitysdk", "init:Faild");

			}

            @Override
            public void onPromotionalPackages(ArrayList<String> arrayList) {

            }
        });
	}

	/**
	 * SDK登陆接口
	 */
	public static void YoFiSDKLogin() {

		YoFiSDK.login(unityActivity, new OnLoginCallback() {

			@Override
			public void onLoginSuccess(String result) {
				
				// Only accessToken reaches Unity. If code, msg or accessToken is missing,
				// getInt/getString throw, the catch logs it and SDKLoginSuccess is not sent,
				// though the success log after the try still runs.
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					String msg = json.getString("msg");
					String accessToken = json.getString("accessToken");
					String message = "code:" + code + "|msg:"
							+ msg;
					Log.d("yofifossilunitysdk", message);
					CallMethod.CallUnity("MainGame", "SDKLoginSuccess", accessToken);

				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("yofifossilunitysdk", e.toString());
				}
				Log.e("yofifossilunitysdk", "login:success");
			}

			@Override
			public void onLoginFailed(int errorCode) {
				Log.d("yofifossilunitysdk", "login:failed");
				// The int code is sent as its decimal string, for example 5 becomes "5".
				CallMethod.CallUnity("MainGame", "SDKLoginFailed", errorCode + "");

			}
			
			@Override
			public void onLogoutSuccess(String result) {

			}

			@Override
			public void onHaveNewMessages() {
			}
		});
	}

	/**
	 * SDK切换账号接口
	 */
	public static void YoFiSDKSwtichAccount() {
		// Switch and bind outcomes are only logged here; nothing is sent to Unity from any of
		// these callbacks.
		YoFiSDK.switchAccount(new OnSwitchCallback() {

			@Override
			public void onSwitchSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					String msg = json.getString("msg");
					
					String message = "code:" + code + "|msg:"
							+ msg;
					Log.d("yofifossilunitysdk", message);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				

				Log.d("yofifossilunitysdk", "switch:success");
				
			}

			@Override
			public void onBindSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					String msg = json.getString("msg");

					String message = "code:" + code + "|msg:"
							+ msg;
					Log.d("yofifossilunitysdk", message);

				} catch (JSONException e) {
					e.printStackTrace();
				}


				Log.d("yofifossilunitysdk", "bind:success");
			}

			@Override
			public void onSwitchFailed(int failCode) {
				Log.e("yofifossilunitysdk", "bind failed:" + failCode);

			}
		});
	}

	/**
	 * SDK支付接口
	 * 
	 * @param cpOrderId
	 *            订单号
	 * @param productId
	 *            产品ID
	 * @param productName
	 *            产品名
	 * @param amount
	 *            金额
	 * @param currencyCode
	 *            货币代码
	 * @param serverId
	 *            服务器ID
	 * @param serverName
	 *            服务器名
	 * @param roleId
	 *            角色ID
	 * @param ext
	 *            附加字段(透传)
	 */
	public static void YoFiSDKPay(String cpOrderId, final String productId,
			String productName, String amount, String currencyCode,
			String serverId, String serverName, String roleId,
			String ext) {
		// The order is built from the arguments, except role name and level, which are fixed
		// values; ext is handed to the SDK as given.
		PayInfo info = new PayInfo();
		info.setCpOrderId(cpOrderId);
		info.setAmount(amount);
		info.setProductId(productId);
		info.setProductName(productName);
		info.setServerId(serverId);
		info.setServerName(serverName);
		info.setRoleId(roleId);
		info.setCurrencyCode(currencyCode);
		info.setRoleName("测试1");
		info.setRoleLevel(1);
		info.setExtraParam(ext);
		// productId is final so the anonymous callback can capture it; on success Unity receives
		// that product id rather than the SDK's result string.
		YoFiSDK.pay(unityActivity, info, new PayCallback() {

			@Override
			public void onSuccess(String result) {

				Log.d("yofifossilunitysdk", "pay success:" + result);
				CallMethod.CallUnity("MainGame", "SDKPaySuccess", productId);

			}

			@Override
			public void onFailed(int errorCode, String message) {
                Log.e("yofifossilunitysdk", "failcode:"
                        + errorCode + "|msg:" + message);
                // The code and message are joined with "|"; for example, 3 and "cancel" become
                // "3|cancel".
                CallMethod.CallUnity("MainGame", "SDKPayFailed", errorCode + "|" + message);

			}
		});
	}

	/**
	 * 联系客服
	 */
	public static void YoFiSDKShowContact() {
		// All three arguments are fixed literals; nothing from the game is passed in.
		YoFiSDK.showContact("1234", "角色名1", "服务器id_111");

	}

	/**
	 * 创建游戏角色通知
	 */
	public static void YoFiSDKCreateRole() {
		// The three role notifications build identical GameData and differ only in submit type.
		// Creation time is the current time in whole seconds, e.g. 12345678 ms becomes 12345.
		GameData data = new GameData();
		data.setRoleId("1");
		data.setRoleName("赵云");
		data.setRoleLevel(45);
		data.setRoleCreateTime(System.currentTimeMillis() / 1000);
		data.setServerId("1000001");
		data.setServerName("三国一区");
		data.setBattlePoint(1000L);
		data.setVipLevel(10);
		YoFiSDK.submitGameData(data,
				Constants.SUBMIT_TYPE.CREATE.getValue());
		Log.d("yofifossilunitysdk", "createRole");

	}

	/**
	 * 登录游戏角色通知
	 */
	public static void YoFiSDKLoginRole() {
		// Same fields as the create notification, submitted with the LOGIN type.
		GameData data = new GameData();
		data.setRoleId("1");
		data.setRoleName("赵云");
		data.setRoleLevel(45);
		data.setRoleCreateTime(System.currentTimeMillis() / 1000);
		data.setServerId("1000001");
		data.setServerName("三国一区");
		data.setBattlePoint(1000L);
		data.setVipLevel(10);
		YoFiSDK.submitGameData(data,
				Constants.SUBMIT_TYPE.LOGIN.getValue());
		Log.d("yofifossilunitysdk", "loginRole");

	}

	/**
	 * 提升角色等级通知
	 */
	public static void YoFiSDKLevelUpRole() {
		// The level stays 45; only the LEVELUP submit type marks this as a level change.
		GameData data = new GameData();
		data.setRoleId("1");
		data.setRoleName("赵云");
		data.setRoleLevel(45);
		data.setRoleCreateTime(System.currentTimeMillis() / 1000);
		data.setServerId("1000001");
		data.setServerName("三国一区");
		data.setBattlePoint(1000L);
		data.setVipLevel(10);
		YoFiSDK.submitGameData(data,
				Constants.SUBMIT_TYPE.LEVELUP.getValue());
		Log.d("yofifossilunitysdk", "levelUpRole");

	}

	/**
	 * 埋点（游戏关卡数）
	 */
	@SuppressWarnings("deprecation")
	public static void YoFiSDKBuryingPoint(int stage) {

		// Passes the stage number through unchanged; the log line is written whatever the SDK does
		// with it.
		YoFiSDK.gameStage(stage);
		Log.d("yofifossilunitysdk", "success");

	}

	/**
	 * 埋点（自定义）
	 */
	@SuppressWarnings("deprecation")
	public static void YoFiSDKBuryingPoint2(String event) {

		// The event string goes to the SDK as given and is echoed in the log.
		YoFiSDK.eventRecord(event);
		Log.d("yofifossilunitysdk", "buringpoint success:" + event);

	}

	/**
	 * 获取用户是否绑定
	 * 
	 * @return true|false
	 */
	public static boolean YoFiSDKGetInBind() {
		// Unlike the other wrappers, this returns the bind state directly to the caller instead of
		// through a Unity message.
		return YoFiSDK.getIsBind();
	}

	// 获取商品信息
	@SuppressWarnings("deprecation")
	public static void YoFiSDKGetShopItemsInfo() {

		// The queried product ids are fixed here. The SDK's result string reaches
		// GetShopItemsInfoSuccess unchanged, and only a success callback is handled.
		ArrayList<String> productList = new ArrayList<String>();
		productList.add("com.battlerunningstudio.noads");
		productList.add("com.battlerunningstudio.coins6");
		productList.add("com.battlerunningstudio.coins30");
		productList.add("com.battlerunningstudio.coins68");

		YoFiSDK.querySkuDetailsAsync(unityActivity, productList, new OnQuerySkuDetailsCallback() {
			@Override
			public void OnQuerySkuDetailsSuccess(String productsInfoList) {
				Log.d("yofifossilunitysdk", "GetShopItemsInfo success:"
						+ productsInfoList);
				CallMethod.CallUnity("MainGame","GetShopItemsInfoSuccess",productsInfoList);

			}
		});
	}


	// 获取货币代码
	@SuppressWarnings("deprecation")
	public static void YoFiSDKGetCurrencyCode(String productId) {

		// Both outcomes reach Unity: the currency code on success, or the error code as a decimal
		// string on failure.
		YoFiSDK.getCurrencyCode(unityActivity, productId,
				new IFlashCallback() {

					@Override
					public void onSuccess(String currencyCode) {
						Log.d("yofifossilunitysdk", "GetCurrencyCode success:"
								+ currencyCode);
						CallMethod.CallUnity("MainGame","GetCurrencyCodeSuccess",currencyCode);

					}

					@Override
					public void onFailed(int errorCode) {
						Log.e("yofifossilunitysdk", "GetCurrencyCode failed:"
								+ errorCode);
						CallMethod.CallUnity("MainGame","GetCurrencyCodeFailed",errorCode+"");

					}

				});
	}


	// 生成订单号
	private static String createOrderId() {
		// Hashes a fixed prefix plus the current time in milliseconds, so two calls in the same
		// millisecond produce the same id.
		String orderTime = Long.toString(new GregorianCalendar().getTimeInMillis());
		return md5("abced" + orderTime);
	}

	public static int add(int a, int b) {
		return a + b;
	}

	public void sayhello() {
	}

	/**
	 * Each digest byte becomes two lowercase hex chars, high nibble first: 0x3C gives "3c". For a
	 * negative byte such as -1, >>> shifts the sign-extended int, and the 0xf mask keeps only four
	 * bits, giving "ff". getBytes uses the platform default charset, so non-ASCII input hashes by
	 * that charset. Returns null if the digest throws.
	 */
	private static String md5(String string) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		byte[] strTemp = string.getBytes();
		MessageDigest mdTemp;
		String res = null;
		try {
			mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(strTemp);
			byte[] md = mdTemp.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			// An MD5 digest is 16 bytes, so the loop fills all j * 2 = 32 chars.
			for (int i = 0; i < 16; i++) {
				byte b = md[i];
				str[k++] = hexDigits[b >>> 4 & 0xf];
				str[k++] = hexDigits[b & 0xf];
			}
			res = new String(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	private static void LoginSuccess() {
	}


}
