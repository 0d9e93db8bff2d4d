/*
 * Sends HTTP GET and POST requests on an AsyncTask and reports each result to a Callback. Each
 * request object builds the Apache request and its own DefaultHttpClient in its constructor. get
 * and post wrap that object in RPCAsyncTask, start it and return a cancel handle. doInBackground
 * fills a map with code, content and headers entries. onPostExecute then parses the content as
 * JSON and calls onSuccess when the reply's code field is 0, else onFailure. A static HttpContext
 * with a cookie store is created by the first request and shared by later requests that ask for
 * cookies.
 */
package com.brinefen.sdk.web;

import android.os.AsyncTask;
import android.util.Log;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.HttpUtils;
import com.brinefen.sdk.utils.CommonUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RPC {

    /**
     * Created lazily by the first background request, then reused; the cookie store attached to it
     * carries cookies between requests that pass useCookie true.
     */
    static HttpContext mHttpContext = null;
    static final String LOG_TAG = "RPC";

    public static class CryptType {
        public static final int NONE = 0;
        public static final int SESSION_SECRET = 1;
        public static final int COMMON_SECRET = 2;
    }

    /**
     * Keys of the map built in doInBackground, which writes the same strings as literals;
     * onPostExecute reads them back through these constants.
     */
    public static class Response {
        public static final String CODE = "code";
        public static final String CONTENT = "content";
        public static final String HEADERS = "headers";
    }

    /**
     * Field names in the server's JSON reply: a CODE of 0 leads to onSuccess, any other value goes
     * to onFailure together with MESSAGE.
     */
    public static class Result {
        public static final String CODE = "code";
        public static final String DATA = "data";
        public static final String MESSAGE = "msg";
    }

    /**
     * Milliseconds, so 60 * 1000 is 60 seconds; only HttpPostRequest applies these, while GET
     * requests run with the client's default params.
     */
    static int sConnectTimeout = 60 * 1000;
    static int sSocketTimeout = 60 * 1000;

    /**
     * Read when a POST request is constructed, so new values affect only requests built after the
     * call.
     */
    public static void setTimeout(int connect, int socket) {
        sConnectTimeout = connect;
        sSocketTimeout = socket;
    }

    /**
     * Holds a built request and the client that will execute it; subclasses fill the fields in
     * their constructors. RPCAsyncTask uses the static context rather than getHttpContext.
     */
    public static abstract class HttpRequest {
        HttpUriRequest request;
        BasicHttpParams httpParams;
        HttpClient mHttpClient;
        boolean mUseCookie;

        public HttpUriRequest getHttpRequest() {
            return request;
        }

        public BasicHttpParams getHttpParams() {
            return httpParams;
        }

        public HttpContext getHttpContext() {
            return null;
        }

        public HttpClient getHttpClient() {
            return mHttpClient;
        }


        public boolean useCookie(){
            return mUseCookie;
        }

    }

    /**
     * Hook methods with empty bodies so callers override only what they need; onStart is called
     * from onPreExecute, the others from onPostExecute or onCancelled.
     */
    public static abstract class Callback {
        public void onSuccess(JSONObject jo, Header[] headers) {
        }

        public void onFailure(int code, String err) {
        }

        public void onStart() {
        }

        public void onCancelled() {
        }
    }


    public static class HttpPostRequest extends HttpRequest {
        private String mUrl;
        private JSONObject mParams;

        public HttpPostRequest(String url, JSONObject params,boolean useCookie) {
            // POST URLs pass through HttpUtils.route, whereas HttpGetRequest uses the given URL as
            // is.
            mUrl = HttpUtils.route(url);
            mParams = params;
            mUseCookie = useCookie;
            httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, sConnectTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, sSocketTimeout);
            HttpClientParams.setRedirecting(httpParams, true);
            // With Expect: 100-continue off, the body is sent at once instead of after an interim
            // server reply.
            httpParams.setBooleanParameter("http.protocol.expect-continue", false);

            request = new HttpPost(mUrl);
            String client = YoFiSdkImp.instance().getAppId();
            request.addHeader("clientId", client);
            // Every JSON field becomes a form field from its toString value; for example
            // {"a":1,"accessToken":"t"} gives the body a=1&accessToken=t plus an accessToken
            // header.
            List<NameValuePair> nvps = new LinkedList<NameValuePair>();
            if (mParams != null) {
                Iterator<String> iter = mParams.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    try {
                        String value = mParams.get(key).toString();
                        nvps.add(new BasicNameValuePair(key, value));
                        if(key.equals("accessToken")){
                            request.addHeader("accessToken",value);
                        }
                    } catch (Exception e) {
                        // A field whose value cannot be read is skipped; the remaining fields are
                        // still sent.
                        e.printStackTrace();

                    }
                }
            }

            // If the UTF-8 form entity cannot be built, both the request and the client are left
            // null.
            try {
                ((HttpPost) request).setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
                mHttpClient = new DefaultHttpClient(httpParams);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                request = null;
                mHttpClient = null;
            }

        }
    }

    public static class HttpGetRequest extends HttpRequest {
        private String mUrl;

        public HttpGetRequest(String url, JSONObject params, boolean useCookie) {
            mUrl = url;
            mUseCookie = useCookie;
            StringBuilder sb = new StringBuilder(mUrl);
            String accessToken = null;
            try {
                sb.append("?");
                int index = 0;
                // An empty JSONObject's iterator stands in for null params, so params.get below is
                // reached only when params is non-null.
                Iterator<String> iter = params != null ? params.keys() : new JSONObject().keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = params.get(key).toString();
                    // index counts pairs already written, so "&" goes only between pairs.
                    if (index++ > 0) {
                        sb.append("&");
                    }
                    sb.append(key).append("=").append(value);
                    if(key.equals("accessToken")){
                        accessToken = value;
                    }
                }
            } catch (JSONException e) {
                // A JSONException ends the loop; pairs appended before it stay in the URL.
                e.printStackTrace();
            }

            request = new HttpGet(sb.toString());
            String client = YoFiSdkImp.instance().getAppId();
            request.addHeader("clientId", client);
            if (accessToken != null) {
                request.addHeader("accessToken", accessToken);
            }
            // Built with default params, so sConnectTimeout and sSocketTimeout do not apply to
            // GET.
            mHttpClient = new DefaultHttpClient();
        }

        @Override
        public HttpUriRequest getHttpRequest() {
            return request;
        }

        @Override
        public BasicHttpParams getHttpParams() {
            return null;
        }
    }

    /**
     * Returned to callers so they can cancel a running call without holding the AsyncTask.
     */
    public static interface RPCTask{
        public boolean cancel(boolean mayInterruptIfRunning);
    }
    /**
     * Builds the GET request on the calling thread, then runs it on AsyncTask's default executor;
     * returns null if the executor rejects the task.
     */
    public static RPCTask get(String url, JSONObject params, boolean useCookie, final Callback cb) {
        try {
            HttpRequest mRequest = new HttpGetRequest(url, params,useCookie);
            class RPCTaskImpl implements RPCTask{

                final AsyncTask<Object, Object, Object> mAsyncTask;

                public RPCTaskImpl(AsyncTask<Object,Object,Object> task){
                    mAsyncTask = task;
                }

                @Override
                public boolean cancel(boolean mayInterruptIfRunning) {
                    return mAsyncTask.cancel(mayInterruptIfRunning);
                }

            }
            RPCAsyncTask rpcAsyncTask = new RPCAsyncTask(mRequest, cb);

            // execute returns the task itself, which the wrapper keeps so cancel reaches it.
            return new RPCTaskImpl(rpcAsyncTask.execute());
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
            Log.d(LOG_TAG,e.getMessage());
            return null;
        }
    }


    /**
     * Same flow as get but with HttpPostRequest; also returns null when an
     * ExceptionInInitializerError is raised while building or starting the request.
     */
    public static RPCTask post(String url, JSONObject params,boolean useCookie, final Callback cb) {
        try {
            HttpRequest mRequest = new HttpPostRequest(url,params,useCookie);
            class RPCTaskImpl implements RPCTask{

                final AsyncTask<Object, Object, Object> mAsyncTask;

                public RPCTaskImpl(AsyncTask<Object,Object,Object> task){
                    mAsyncTask = task;
                }

                @Override
                public boolean cancel(boolean mayInterruptIfRunning) {
                    return mAsyncTask.cancel(mayInterruptIfRunning);
                }

            }
            RPCAsyncTask rpcAsyncTask = new RPCAsyncTask(mRequest, cb);

            return new RPCTaskImpl(rpcAsyncTask.execute());
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
            return null;
        } catch (ExceptionInInitializerError e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Runs one request: onPreExecute calls onStart, doInBackground does the network I/O and
     * returns a result map, and onPostExecute or onCancelled delivers the outcome.
     */
    static class RPCAsyncTask extends AsyncTask<Object, Object, Object> {
        HttpRequest mHttpRequest;
        Callback mCb;

        RPCAsyncTask(HttpRequest request, Callback cb) {
            mHttpRequest = request;
            mCb = cb;
        }

        @Override
        protected Object doInBackground(Object... params) {
            Map<String, Object> res = new HashMap<String, Object>();

            // Checked before any client or context is used; an offline device yields
            // WebResult.FALSE with content "network_invalid".
            if (!CommonUtils.instance().isNetWorkActive()) {
                res.put("code", WebResult.FALSE.code);
                res.put("content", "network_invalid");
                return res;
            }

            try {
                // True only for the call that creates the shared context; that call uses the
                // context even when useCookie is false, so cookies from the first response are
                // stored.
                boolean isCreadContext = false;
                if (mHttpContext == null) {
                    CookieStore cookieStore = new BasicCookieStore();
                    mHttpContext = new BasicHttpContext();
                    mHttpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
                    isCreadContext = true;
                }
                HttpResponse response = null;
                // Requests without useCookie run with no context, so they neither send nor store
                // the shared cookies.
                if (mHttpRequest.useCookie() || isCreadContext) {
                    response = mHttpRequest.getHttpClient().execute(mHttpRequest.getHttpRequest(), mHttpContext);
                } else {
                    response = mHttpRequest.getHttpClient().execute(mHttpRequest.getHttpRequest());
                }

                // Any status other than 200 becomes "net_error" with no headers in the map.
                if (response != null) {
                    int code = response.getStatusLine().getStatusCode();
                    Header[] headers = response.getAllHeaders();
                    HttpEntity resEntity = response.getEntity();
                    if (code == HttpStatus.SC_OK) {
                        // The whole body is read as UTF-8 text here; JSON parsing is left to
                        // onPostExecute.
                        String responseStr = EntityUtils.toString(resEntity, "UTF-8");
                        res.put("code", WebResult.OK.code);
                        res.put("content", responseStr);
                        res.put("headers", headers);
                    } else {
                        res.put("code", WebResult.FALSE.code);
                        res.put("content", "net_error");
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.d(LOG_TAG, "UnsupportedEncodingException");
                res.put("code", WebResult.FALSE.code);
                res.put("content", "encoding_error");
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                Log.d(LOG_TAG, "ClientProtocolException");
                res.put("code", WebResult.FALSE.code);
                res.put("content", "net_excpetion");
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(LOG_TAG, "IOException");
                res.put("code", WebResult.FALSE.code);
                res.put("content", "io_exception");
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Log.d(LOG_TAG, "OutOfMemoryError");
                res.put("code", WebResult.FALSE.code);
                res.put("content", "inner_error");
            } finally {
                // Each request has its own client; its connections end with the request.
                mHttpRequest.getHttpClient().getConnectionManager().shutdown();
            }
            return res;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (mCb != null) {
                mCb.onCancelled();
            }
        }

        @Override
        protected void onPostExecute(Object r) {
            super.onPostExecute(r);
            try {
                Map<String, Object> res = (Map<String, Object>) r;
                int code = (Integer) res.get(Response.CODE);
                if (code == WebResult.OK.code) {
                    String content = (String) res.get("content");
                    Header[] headers = (Header[]) res.get(Response.HEADERS);
                    // A body that is not a JSON object throws here, and the outer handler reports
                    // onFailure(0, message).
                    JSONObject jRes = new JSONObject(content);
                    // Exceptions here are only printed, including a missing code field or an
                    // exception thrown inside the callback, so the caller receives no result
                    // callback. A missing msg field is passed on as "".
                    try {
                        if (mCb != null) {

                            int responseCode = jRes.getInt(Result.CODE);
                            if (responseCode == 0) {
                                mCb.onSuccess(jRes,headers);
                            } else {
                                mCb.onFailure(jRes.getInt(Result.CODE), jRes.optString(Result.MESSAGE));
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    String content = (String) res.get(Response.CONTENT);
                    try {
                        if (mCb != null) {
                            mCb.onFailure(code, content);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    if (mCb != null) {
                        mCb.onFailure(0, e.getMessage());
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mCb != null) {
                mCb.onStart();
            }
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
        }

    }

    /**
     * The base onResult returns false for any reply.
     */
    static public abstract class Interceptor {
        public boolean onResult(JSONObject jRes, Header[] headers) {
            return false;
        }
    }



}
