/*
 * Opens the page given as DOWNLOAD_URL in a WebView. When that page starts a download, the file is
 * fetched on an AsyncTask into the public Downloads directory while a horizontal progress bar
 * shows the percentage. On success the file is opened with an ACTION_VIEW intent and the activity
 * closes; on failure it just closes. The content URI comes from a FileProvider on Android N and
 * above, and is a plain file URI below that. Layout and view ids are looked up by name at runtime,
 * so the "download" layout must define progress_bar_h and wv_download.
 */
package com.brinefen.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.notchlib.NotchScreenManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadView extends Activity {

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIdentifier resolves the layout by name at runtime and returns 0 when no such resource
        // exists.
        setContentView(getResources().getIdentifier("download", "layout", getPackageName()));

        // 拿到下载路径
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The extras Bundle must be present, or this line throws a NullPointerException.
        String downloadUrl = extras.getString("DOWNLOAD_URL");

        progressBar = (ProgressBar) findViewById(getResources().getIdentifier("progress_bar_h", "id", getPackageName()));


        WebView webView = (WebView) findViewById(getResources().getIdentifier("wv_download", "id", getPackageName()));
        webView.loadUrl(downloadUrl);

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String disposition, String mimetype, long length) {
                // The name comes from the Content-Disposition header, the URL and the MIME type;
                // for example, a URL ending in /game.apk with no disposition gives game.apk.
                String filename = URLUtil.guessFileName(url, disposition, mimetype);
                // FileOutputStream truncates an existing file, so an earlier download with the
                // same name is overwritten.
                String mFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + filename;
                // 下载到公共下载目录
                DownloadView.DownloadTask downloadTask = new DownloadView.DownloadTask();
                // Argument order matters: doInBackground reads params[0] as the URL and params[1]
                // as the destination path.
                downloadTask.execute(url, mFilePath);
            }
        });

        // 全屏适配
        NotchScreenManager.getInstance().setDisplayInNotch(this);
    }

    /**
     * 每次resume 尝试重新显示View
     */
    @Override
    protected void onResume() {
        super.onResume();

        // 全屏适配
        NotchScreenManager.getInstance().setDisplayInNotch(this);
    }

    /**
     * Single-use task: doInBackground fills url, destPath and failed on a worker thread, and
     * onPostExecute reads them on the UI thread afterwards.
     */
    private class DownloadTask extends AsyncTask<String, Integer, Void> {

        private String url; // http that download the apk
        private String destPath; // where the apk will exist in
        /**
         * This flag stays false unless an IOException is caught, and onPostExecute uses it to
         * choose between opening the file and just closing.
         */
        private boolean failed; // the download did not finish

        @Override
        protected void onPreExecute() {
            Log.d("DownloadTask", "开始下载");
        }

        @Override
        protected Void doInBackground(String... params) {

            Log.d("DownloadTask", "doInBackground. url:" + params[0] + " dest:" + params[1]);
            this.url = params[0];
            this.destPath = params[1];


            HttpURLConnection conn = null;
            OutputStream os = null;
            InputStream is = null;
            try {
                URL url = new URL(params[0]);
                conn = (HttpURLConnection) url.openConnection();
                // Both the connect timeout and each blocking read are limited to 15 seconds.
                conn.setConnectTimeout(15 * 1000); // timeout
                conn.setReadTimeout(15 * 1000); // timeout
                is = conn.getInputStream();
                // getContentLength returns -1 when the server sends no length; in that case no
                // progress is published until onPostExecute sets 100.
                int len = conn.getContentLength(); // data total length
                int sum = 0; // current length

                os = new FileOutputStream(destPath);
                byte readBuffer[] = new byte[10 * 1024]; // 10k byte
                int ch;
                while ((ch = is.read(readBuffer)) != -1) {
                    os.write(readBuffer, 0, ch);
                    sum += ch;
                    if (len > 0) {
                        // For example, 5120 bytes read of 20480 gives 0.25, which is published as
                        // 25.
                        publishProgress((int) ((sum / (float) len) * 100));
                    }
                }
                // The input stream is closed only on the success path, while the output stream is
                // closed in the finally block either way.
                is.close();
            } catch (IOException e) {
                Log.e("DownloadTask", e.toString());
                failed = true;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException e) {
                    Log.e("DownloadTask", e.toString());
                }
            }
            // The task has no return value; success or failure reaches onPostExecute only through
            // the failed field.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // AsyncTask calls this on the UI thread, so the progress bar can be touched directly.
            progressBar.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            if (failed) {
                finish(); // 下载失败，不打开文件
                return;
            }
            Log.v("DownloadTask", "完成下载");
            progressBar.setProgress(100);
            File file = new File(destPath);


            // 跳转到打开文件的界面
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The MIME type comes from the URL's file extension, not from the mimetype the WebView
            // reported, and can be null when the extension is unknown.
            String mimiType = getMIMEType(url);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority is built as packageName + ".fileprovider", so a FileProvider with
                // exactly that authority must be declared for this package.
                String packageName = YoFiSdkImp.instance().getPackageName();

                Uri apkUri = FileProvider.getUriForFile(DownloadView.this, packageName + ".fileprovider", file);
                // Without this flag the receiving app could not read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Log.d("DownloadTask", "mimiType:" + mimiType + ", uri:" + apkUri);
                intent.setDataAndType(apkUri, mimiType);
            } else {
                Uri uri = Uri.fromFile(file);
                Log.d("DownloadTask", "mimiType:" + mimiType + ", uri:" + uri);
                intent.setDataAndType(uri, mimiType);
            }

            startActivity(intent);
            finish(); // 关闭下载页面
        }
    }

    /**
     * Maps the URL's extension to a MIME type; for example, .../game.apk gives "apk", which
     * MimeTypeMap maps to application/vnd.android.package-archive.
     */
    private String getMIMEType(String url) {
        String raw = MimeTypeMap.getFileExtensionFromUrl(url);
        Log.d("getMIMEType", "extension:" + raw);
        return raw != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(raw) : null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 拦截键盘返回事件
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A back key-down is reported as unhandled and not passed to super, so this key never
            // reaches the default handling here.
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }
}
