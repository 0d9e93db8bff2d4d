package com.brinefen.sdk.web;

import org.json.JSONObject;

/**
 * Answer of a gateway request: the parsed JSON body, or a failure code and text.
 */
public interface WebAPICallback {
    void onSuccess(JSONObject object);

    void onFailure(int code, String msg);
}
