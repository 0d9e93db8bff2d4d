package com.brinefen.sdk.imp.middle.common;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Answer of HttpUtils.PostWithFormData, delivered on the main thread: onSuccess with the body of a
 * 2xx answer, onError with any other answer, onFailure when no answer came.
 */
public interface MyCallBack {
    void onLoadingBefore(Request request);

    void onSuccess(String data);

    void onError(Response response);

    void onFailure(Request request, Exception e);
}
