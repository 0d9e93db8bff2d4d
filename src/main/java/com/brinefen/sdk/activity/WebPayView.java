/*
 * Shows an H5 payment page in a WebView and reports the outcome to the pay callback held by
 * YoFiSdkImp. onCreate builds the page URL from the launch extras and the debug flag. The page
 * reports its result by calling payResult on the JavaScript object named "android", which updates
 * payResult and paySuccess on the UI thread. The close button and the back key both read those two
 * fields: success when paySuccess is set, failure -1 when a result arrived that was not code 0,
 * and failure 0 when no result arrived. Links starting with alipay or weixin are sent to an
 * installed app that handles them instead of loading in the WebView.
 */
package com.brinefen.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.notchlib.NotchScreenManager;
import com.brinefen.sdk.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付窗口类。该类以加载web方式存在
 */
public class WebPayView extends Activity {
    private WebView webView;
    /**
     * Stays null until the page calls payResult; the close paths use null to tell "no result yet"
     * apart from "result but not success".
     */
    private JSONObject payResult;
    private Button btnClose;
    /**
     * True only when the latest parsed result had code 0.
     */
    private boolean paySuccess;
    @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("yofi_pay_webview", "layout", getPackageName()));
        webView = (WebView)findViewById(getResources().getIdentifier("wv_pay", "id", getPackageName()));
        btnClose = (Button) findViewById(getResources().getIdentifier("btn_close", "id", getPackageName()));
        paySuccess = false;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i("YoFiSdk", "setWebViewClient onPageFinished");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // alipay and weixin links are handed to the installed app
                if (url.startsWith("alipay")) {
                    if (checkAppInstalled(WebPayView.this, "alipays://")) {
                        Log.d("YoFiSdk", "alipay installed");
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        WebPayView.this.startActivity(intent);
                        return true;
                    } else{
                        Log.d("YoFiSdk", "alipay not installed");
                        return true;
                    }
                }
                if (url.startsWith("weixin")) {
                    if (checkAppInstalled(WebPayView.this, "weixin://")) {
                        Log.d("YoFiSdk", "weixin installed");
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        WebPayView.this.startActivity(intent);
                        return true;
                    } else{
                        Log.d("YoFiSdk", "weixin not installed");
                        // Unlike the alipay branch, a missing weixin handler shows a toast, and
                        // the link is still not loaded in the WebView.
                        ToastUtils.show(
                            WebPayView.this,
                            getResources().getString(getResources().getIdentifier("wechat_app_install", "string", getPackageName()))
                        );
                        return true;
                    }
                }

                // All other URLs fall back to the default WebViewClient handling, so the WebView
                // loads them itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                Log.i("YiFiSdk", "setWebChromeClient onJsConfirm");
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                Log.i("YiFiSdk", "setWebChromeClient onShowCustomView");
            }

            @Override
            public void onHideCustomView() {
                Log.i("YiFiSdk", "setWebChromeClient onHideCustomView");
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                Log.i("YiFiSdk", "setWebChromeClient onJsAlert");
                return super.onJsAlert(null, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCachePath(getDir("appcache", MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(getDir("geolocation", MODE_PRIVATE)
                .getPath());
        // Exposes this activity to page scripts as window.android; only methods marked
        // @JavascriptInterface, here payResult, can be called from the page.
        webView.addJavascriptInterface(this, "android");

        // 关闭页面
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Callback mapping: paySuccess gives onSuccess, a parsed non-zero result gives
                // onFailed(-1), and no result gives onFailed(0).
                if(paySuccess) {
                    YoFiSdkImp.instance().getPayCallback().onSuccess("pay success");
                }else {
                    if (payResult != null) {
                        YoFiSdkImp.instance().getPayCallback().onFailed(-1, "");
                    } else {
                        YoFiSdkImp.instance().getPayCallback().onFailed(0, "");
                    }
                }
                // The activity is finished before the WebView is destroyed, and any exception from
                // destroy is ignored.
                WebPayView.this.finish();
                if (webView != null) {
                    try {
                        webView.destroy();
                    } catch (Exception e) {

                    }
                }
            }
        });
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            // getExtras is not null-checked, so the intent must carry APP_ORDER_ID, BOTH_H5 and
            // PAY_TYPE in a Bundle.
            String orderId = bundle.getString("APP_ORDER_ID");
            boolean bothH5 = bundle.getBoolean("BOTH_H5");
            int payType = bundle.getInt("PAY_TYPE");
            String debugServer = "http://testhw.sdk.gateway.example:9999/";
            String onlineServer = "http://hk.sdk.gateway.example/";
            String server = "";
            // The SDK's debug flag chooses between the test and the live gateway base URL.
            if (YoFiSdkImp.instance().getIsDebug()) {
                server = debugServer;
            } else {
                server = onlineServer;
            }
            // For example, orderId A1 with BOTH_H5 true gives server +
            // "sdk/api/v1/pay/h5/index?orderId=A1"; with false and PAY_TYPE 2 it gives server +
            // "sdk/api/v1/pay/h5?orderId=A1&payChannelId=2".
            String url = bothH5 ? server + "sdk/api/v1/pay/h5/index?orderId=" + orderId
                    : server + "sdk/api/v1/pay/h5?orderId=" + orderId + "&payChannelId=" + payType;
            webView.loadUrl(url);
        }

        // 全屏适配
        NotchScreenManager.getInstance().setDisplayInNotch(this);
    }

    @JavascriptInterface
    public void payResult(final String json) {
        Log.d("YoFiSdk", "payResult = " + json);
        WebPayView.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    payResult = new JSONObject(json);
                    int code = payResult.optInt("code");
                    if (code == 0) {
                        paySuccess = true;
                    } else {
                        paySuccess = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns true when some installed activity handles ACTION_VIEW for the given URI, which is
     * how the scheme checks above decide whether to hand off a link.
     */
    public static boolean checkAppInstalled(Context context, String str) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, the same result mapping as the close button is reported before finishing;
        // unlike the close button, this path does not destroy the WebView.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            if(paySuccess){
                YoFiSdkImp.instance().getPayCallback().onSuccess("pay success");
            }else {
                if (payResult != null) {
                    YoFiSdkImp.instance().getPayCallback().onFailed(-1, "");
                } else {
                    YoFiSdkImp.instance().getPayCallback().onFailed(0, "");
                }
            }
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Only logs the request code; the result code and data are not used.
     */
    public void onResult(int requestCode, int resultCode, Intent data) {
        Log.d("YoFiSdk", "requestCode = " + requestCode);
    }

    /**
     * 检查URL中是否包含支付宝相关的标识
     *
     * @return true 包含支付宝相关的标识，其他返回为false
     */
    public boolean parseScheme(String url) {
        // True when both "platformapi" and "startapp" appear anywhere in the URL in either order;
        // for example, ".../platformapi/startapp?x=1" matches.
        return url.contains("platformapi/startapp") || (url.contains("platformapi") && url.contains("startapp"));
    }

    /**
     * 重写生命周期，重新进行全屏适配
     */
    @Override
    protected void onResume() {
        // Notch display handling is applied again on every resume, as in onCreate.
        super.onResume();

        // 全屏适配
        NotchScreenManager.getInstance().setDisplayInNotch(this);
    }
}
