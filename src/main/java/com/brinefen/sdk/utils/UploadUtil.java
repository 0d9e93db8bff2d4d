/*
 * Uploads one file synchronously with its own OkHttp client and reports through a single shared
 * listener. uploadFile checks the file and builds a multipart form of the non-null fields plus the
 * file as image/png. It then announces the size with initUpload and executes the call. It ends
 * with onUploadDone, carrying a result code, the body or error text, and the Message passed in.
 */
package com.brinefen.sdk.utils;

import com.brinefen.sdk.imp.middle.common.HttpUtils;
import com.brinefen.sdk.imp.middle.data.Message;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a picture as multipart form data (the file under fileKey, the form fields beside it) and
 * reports progress and the end to its listener: success is a 2xx answer whose JSON code is 0. Blocks: call it off the main thread.
 */
public class UploadUtil {
    /**
     * Result codes passed to onUploadDone: 1 for success; 2 when there is no file, in which case
     * no request is made; 3 for a non-2xx answer, a JSON code other than 0, or an I/O or JSON
     * error.
     */
    public static final int UPLOAD_SUCCESS_CODE = 1;
    public static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
    public static final int UPLOAD_SERVER_ERROR_CODE = 3;

    private static UploadUtil instance;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Set on the shared instance, so a new listener replaces the old one for every later upload;
     * null means no reports.
     */
    private OnUploadProcessListener listener;

    public interface OnUploadProcessListener {
        void onUploadDone(int responseCode, String message, Message msg);

        void onUploadProcess(int uploadSize);

        void initUpload(int fileSize);
    }

    public static UploadUtil getInstance() {
        if (instance == null) {
            instance = new UploadUtil();
        }
        return instance;
    }

    public void setOnUploadProcessListener(OnUploadProcessListener listener) {
        this.listener = listener;
    }

    public void uploadFile(final File file, String fileKey, String url, Map<String, String> params, Message msg) {
        if (file == null || !file.exists()) {
            done(UPLOAD_FILE_NOT_EXISTS_CODE, "file does not exist", msg);
            return;
        }
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() != null) {
                form.addFormDataPart(e.getKey(), e.getValue());
            }
        }
        final MediaType png = MediaType.get("image/png");
        form.addFormDataPart(fileKey, file.getName(), new RequestBody() {
            @Override
            public MediaType contentType() {
                return png;
            }

            @Override
            public long contentLength() {
                // A known length lets OkHttp send a Content-Length for the file part.
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                try (Source source = Okio.source(file)) {
                    long total = 0;
                    // Reads up to 8192 bytes at a time into the sink's buffer and flushes each
                    // chunk, so progress reports the cumulative bytes written, cast to int.
                    for (long n; (n = source.read(sink.getBuffer(), 8192)) != -1; ) {
                        total += n;
                        sink.flush();
                        if (listener != null) {
                            listener.onUploadProcess((int) total);
                        }
                    }
                }
            }
        });
        if (listener != null) {
            listener.initUpload((int) file.length());
        }
        Request request = new Request.Builder().url(HttpUtils.route(url)).post(form.build()).build();
        try (Response response = client.newCall(request).execute()) {
            String body = response.body() == null ? "" : response.body().string();
            // A missing code reads as -1 and counts as failure. A body that isn't JSON throws
            // JSONException into the catch below.
            boolean ok = response.isSuccessful() && new JSONObject(body).optInt("code", -1) == 0;
            done(ok ? UPLOAD_SUCCESS_CODE : UPLOAD_SERVER_ERROR_CODE, body, msg);
        } catch (IOException | JSONException e) {
            done(UPLOAD_SERVER_ERROR_CODE, e.toString(), msg);
        }
    }

    private void done(int code, String message, Message msg) {
        if (listener != null) {
            listener.onUploadDone(code, message, msg);
        }
    }
}
