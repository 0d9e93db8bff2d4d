/*
 * Sends form posts through one shared OkHttp client and hands each answer back on the main thread.
 * route rewrites each URL to the gateway set in the yofi.gateway property. PostWithFormData calls
 * onLoadingBefore on the caller's thread, enqueues the call, then posts onSuccess, onError or
 * onFailure to the main looper.
 */
package com.brinefen.sdk.imp.middle.common;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Form posts with OkHttp. Null form values are left out.
 */
public class HttpUtils {
    /**
     * Setting (a Java system property) such as "http://127.0.0.1:8080/": when set, it replaces
     * the scheme, host and port of every URL the SDK posts to.
     */
    public static final String GATEWAY = "yofi.gateway";

    /**
     * Created lazily on the first getInstance call, with no locking.
     */
    private static HttpUtils instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static HttpUtils getInstance() {
        if (instance == null) {
            instance = new HttpUtils();
        }
        return instance;
    }

    /**
     * The URL with its scheme, host and port taken from the yofi.gateway setting, if set.
     */
    public static String route(String url) {
        String gateway = System.getProperty(GATEWAY);
        if (gateway == null || gateway.isEmpty()) {
            return url;
        }
        URI uri = URI.create(url);
        // The trailing slash is dropped because the raw path starts with one. A path /a/b with
        // query x=1 becomes the gateway base plus /a/b?x=1, and the original host, port and
        // fragment are discarded.
        String base = gateway.endsWith("/") ? gateway.substring(0, gateway.length() - 1) : gateway;
        return base + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
    }

    public void PostWithFormData(String url, Map<String, String> params, final MyCallBack callBack) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() != null) {
                form.add(e.getKey(), e.getValue());
            }
        }
        final Request request = new Request.Builder().url(route(url)).post(form.build()).build();
        callBack.onLoadingBefore(request);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(() -> callBack.onFailure(request, e));
            }

            @Override
            public void onResponse(Call call, final Response response) {
                try {
                    // The body is read here on OkHttp's thread because it can only be read before
                    // the finally block closes the response.
                    final String body = response.body() == null ? "" : response.body().string();
                    mainHandler.post(() -> {
                        if (response.isSuccessful()) {
                            callBack.onSuccess(body);
                        } else {
                            callBack.onError(response);
                        }
                    });
                } catch (IOException e) {
                    // A body that fails to read is reported as if no answer came.
                    onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
    }
}
