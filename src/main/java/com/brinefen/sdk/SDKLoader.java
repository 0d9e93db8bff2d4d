/*
 * Provides the SDK implementation and view builder, either created directly or loaded from a
 * private copy of "pro.jar", and keeps that jar current with a server. prepare copies the bundled
 * jar from assets into the app's private "libs" directory if none is there yet. update sends the
 * local jar's MD5 to the update endpoint and, when the reply lists URLs, shows a DownloadDialog
 * that fetches each file into the same directory on a worker thread. initLoad then loads the
 * implementation classes from that jar with a DexClassLoader. The sdk and builder fields are
 * filled only when null, so whichever of getSDK/getViewBuilder or initLoad runs first decides
 * which classes are used.
 */
package com.brinefen.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.YoFiViewBuilder;
import com.brinefen.sdk.interfaces.ISDKApi;
import com.brinefen.sdk.interfaces.IViewBuilder;
import com.brinefen.sdk.web.RPC;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKLoader{
	/**
	 * Cached implementation shared by getSDK and loadJar; once set it is never replaced.
	 */
	private ISDKApi sdk = null;
	private IViewBuilder builder = null;
	
	public ISDKApi getSDK() {
		if(sdk == null){
			sdk = new YoFiSdkImp();
		}
		
		return sdk;
	}
	
	public IViewBuilder getViewBuilder(){
		if(builder == null){
			builder = new YoFiViewBuilder();
		}
		
		return builder;
	}
	
	private static final String updateUrl = "http://update.example/";
	
	private static SDKLoader imp = null;
	/**
	 * Lazy process-wide instance, created on first call and reused afterwards.
	 */
	public static SDKLoader instance(){
		if(imp == null){
			imp = new SDKLoader();
		}
		
		return imp;
	}
	
	public boolean prepare(Activity ctx) {
		
		if(!copyJar(ctx)){
			return false;
		}
		
		return true;
	}

	/**
	 * The request body is {"data": Base64 of [{"name":"pro.jar","md5":<local MD5 or "0">}]}. A
	 * reply containing "error" fails with 64526, an empty "urls" array succeeds at once, and
	 * otherwise every url/file pair is downloaded before cb is told the result.
	 */
	public void update(final Activity activity,final Callback cb){
		
		String md5 = calMd5(activity, "pro.jar");
		
		try{
			final JSONArray array = new JSONArray();
			final JSONObject jar = new JSONObject();
			jar.put("name", "pro.jar");
			jar.put("md5", md5);
			array.put(jar);
			
			String param = array.toString();
			final String data = Base64.encodeToString(param.getBytes(), Base64.DEFAULT);
			
			JSONObject json = new JSONObject();
			json.put("data", data);
			
			final JSONObject params = json;
			
			RPC.post(updateUrl+"sdk/update", params, false, new RPC.Callback() {
				// Retry counter kept in this anonymous callback, which is passed back as "this" on
				// each retry so the count survives. Failures with count 0 to 3 repost and raise
				// it, so the fifth failure in a row sees 4 > 3 and reports -3: five requests in
				// total.
				private int count = 0;
				@Override
				public void onSuccess(JSONObject json,Header[] headers) {
					try {
						if (json.has("error")) {
							cb.onFailed(64526);
						} else {
							
							JSONArray urls = json.getJSONArray("urls");
							if (urls.length() == 0) {
								cb.onSuccess();
							} else {
								final List<String> list_url = new ArrayList<String>();
								final List<String> list_file = new ArrayList<String>();
								
								for(int i=0;i<urls.length();i++){
									JSONObject jsonobj = urls.getJSONObject(i);
									list_url.add(jsonobj.getString("url"));
									list_file.add(jsonobj.getString("file"));
								}
								
								// Any download failure reaches the caller as 64526, whatever code
								// the dialog reported.
								DownloadDialog dialog = new DownloadDialog(activity,list_url,list_file,new Callback() {
									
									@Override
									public void onSuccess() {
										cb.onSuccess();
									}



									@Override
									public void onFailed(int code) {
										cb.onFailed(64526);
									}
								});
								
								dialog.show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						cb.onFailed(64530);
					}
				}

				@Override
				public void onFailure(int code,String str) {
					if(count > 3){
						cb.onFailed(-3);
					}else{
						count ++;
						RPC.post(updateUrl+"sdk/update", params, false, this);
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
			cb.onFailed(64530);
		}
		
		
	}
	
	public interface Callback{
		void onSuccess();
		void onFailed(int code);
	}
	
	/**
	 * An existing pro.jar is kept as is, so a jar fetched by update is not overwritten by the
	 * asset copy on later prepare calls.
	 */
	private boolean copyJar(Activity ctx){
		AssetManager am =ctx.getAssets();
		
		try {
			File dir = ctx.getDir("libs", Context.MODE_PRIVATE);
			File file = new File(dir,"pro.jar");
			
			if(file.exists()){
				return true;
			}
			
			FileOutputStream fos = new FileOutputStream(file);
			
			InputStream is = am.open("pro.jar");
			// The whole asset is read with a single read sized by available(); when that size is 0
			// an empty pro.jar is still created and true is returned.
			int size = is.available();
			if(size > 0){
				byte[] buffer = new byte[size];
				is.read(buffer);
				fos.write(buffer);
				is.close();
			}
			fos.close();
			Log.i("sdk loader","copy pro.jar");
			
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	@SuppressLint("NewApi")
	private boolean loadJar(Activity ctx){
		
		File dir = ctx.getDir("libs", Context.MODE_PRIVATE);
		File file = new File(dir,"pro.jar");
		if(!file.exists()){
			return false;
		}
		
		// The "libs" directory holds both the jar and the optimized dex output. No native library
		// path is given, and the app's class loader is the parent.
		DexClassLoader dc = new DexClassLoader(file.getAbsolutePath(),
				dir.getAbsolutePath(),
				null,
				ctx.getClassLoader());
		// Each field is loaded only if still null, so calling getSDK or getViewBuilder before
		// initLoad keeps the directly created classes for that field.
		try {
			if(sdk == null){
				sdk = (ISDKApi)dc.loadClass("com.brinefen.sdk.imp.middle.YoFiSdkImp").newInstance();
			}
			
			if(builder == null){
				builder = (IViewBuilder)dc.loadClass("com.brinefen.sdk.imp.middle.YoFiViewBuilder").newInstance();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
		
	}
	
	/**
	 * Returns false when pro.jar is missing or either class fails to load or instantiate.
	 */
	public boolean initLoad(Activity ctx){
		if(!loadJar(ctx)){
			return false;
		}
		
		return true;
	}
	
	// 本地文件不存在或计算失败时返回"0"
	private String calMd5(Activity ctx, String name){
		File dir = ctx.getDir("libs", Context.MODE_PRIVATE);
		File file = new File(dir,name);
		if(!file.exists()){
			return "0";
		}
		
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			FileInputStream fis = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			for (;;) {
				int numread = fis.read(buffer, 0, 1024);
				if (numread == -1) {
					break;
				}
				digest.update(buffer, 0, numread);
			}
			fis.close();
			// Converting through BigInteger drops leading zero digits, so a digest whose first
			// byte is below 0x10 yields fewer than 32 hex characters.
			return new BigInteger(1, digest.digest()).toString(16);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		return "0";
	}
	
	/**
	 * Progress fields are written by the download thread and read by the handler when it draws the
	 * text and bar.
	 */
	public static class DownloadDialog extends Dialog{
		private static final int default_width = 280;
		private static final int default_height = 120;
		private ProgressBar pb = null;
		private TextView tv = null;
		private int fileSize = 0;
		private int downloadFileSize = 0;
		private int fileCount = 0;
		private int downloadFileCount = 0;
		private Callback cb = null;
		
		/**
		 * Downloading starts as soon as the dialog is constructed. URLs and file names are paired
		 * by index, the loop stops at the first file that fails (down_file has already posted -1),
		 * and message 3 is posted only after every file succeeds.
		 */
		public DownloadDialog(Context context,List<String> list_urls,List<String> list_flies,Callback cb) {
			super(context);
			fileCount = list_urls.size();
			this.cb = cb;
			createDialog(context);
			
			final List<String> urls = list_urls;
			final List<String> files = list_flies;
			Thread task = new Thread(){
				@Override
				public void run() {
					for (int i = 0; i < urls.size(); i++) {
						if (!down_file(urls.get(i),files.get(i))) {
							return;
						}
					}
					sendMsg(3);
				}
			};
			
			task.start();
		}

		/**
		 * The 280x120 size and the 10 offset are scaled by screen density; at density 2.0 the
		 * window is 560x240 px with y = 20. Cancel is disabled, so only the handler's dismiss
		 * closes it.
		 */
		private void createDialog(Context context) {
			createView(context);
			Window window = getWindow();  
	        window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,  
	                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);  
	  
	        WindowManager.LayoutParams wl = window.getAttributes();  
	        float density = getDensity(getContext());  
	        wl.y = (int) (10 * density);  
	        wl.width = (int) (default_width*density);  
	        wl.height = (int) (default_height*density);  
	        wl.gravity = Gravity.CENTER;  
	        window.setAttributes(wl);  
	  
	        // 设置黑暗度  
	        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);  
	        setCancelable(false);  
		}
		
		private float getDensity(Context context) {  
	        Resources resources = context.getResources();  
	        DisplayMetrics dm = resources.getDisplayMetrics();  
	        return dm.density;  
	    } 

		private void createView(Context context) {
			LinearLayout ll = new LinearLayout(getContext());
			ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setGravity(Gravity.CENTER);
			
			tv = new TextView(getContext());
			LinearLayout.LayoutParams params_tv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(params_tv);
			tv.setGravity(Gravity.CENTER);
			// The host app must define a string resource named "updating"; without one the id is 0
			// and getString throws.
			int id = context.getResources().getIdentifier("updating", "string", context.getPackageName());
			String updating = context.getResources().getString(id);
			tv.setText(updating+"SDK 0% " + downloadFileCount+"/"+fileCount);
			tv.setTextSize(20);
			ll.addView(tv);

			pb = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
			LinearLayout.LayoutParams params_pb = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			pb.setLayoutParams(params_pb);

			ll.addView(pb);
			
			setContentView(ll);
		}
		
		/**
		 * Runs on the Looper of the thread that constructs the dialog, so UI updates and the
		 * callback happen there rather than on the download thread. Messages: 0 start of a file, 1
		 * bytes received, 2 file done, 3 all done, -1 failure.
		 */
		@SuppressLint("HandlerLeak")
		private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					// Case 0 has no break and falls into case 1, so a new file's maximum is set
					// and its progress drawn in one pass.
					case 0:
						pb.setMax(fileSize);
					case 1:
						pb.setProgress(downloadFileSize);
						int p;
						if(fileSize>0){
							// Integer percentage; with fileSize 2048 and 1024 bytes received, p =
							// 1024*100/2048 = 50.
							p = downloadFileSize*100/fileSize;
						}else{
							p = 0;
						}
						
						tv.setText("正在更新SDK " + p + "% " + downloadFileCount + "/" +fileCount);
						break;
					case 2:
						// Counts finished files for the "done/total" text and resets the bar for
						// the next file.
						downloadFileCount++;
						downloadFileSize = 0;
						pb.setProgress(downloadFileSize);
						tv.setText("正在更新SDK 0% " + downloadFileCount + "/" +fileCount);
						break;
					case 3:
						dismiss();
						cb.onSuccess();
						break;
					case -1:
						dismiss();
						cb.onFailed(64526);
						break;
					}
				}
				super.handleMessage(msg);
			}
		};

		private boolean down_file(String url,String file) {
			
			FileOutputStream fos = null;
			try {
				File dir = getContext().getDir("libs", Context.MODE_PRIVATE);
				File dest = new File(dir,file);
				String dirPath = dir.getCanonicalPath();
				// The canonical target must lie under the canonical "libs" path plus a separator,
				// so a name such as "../x" is rejected, and so is a sibling directory like "libs2"
				// that merely shares the prefix.
				if (!dest.getCanonicalPath().startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator)) {
					throw new IOException("invalid file name: " + file);
				}

				URL u = new URL(url);
				URLConnection c = u.openConnection();
				c.connect();
				InputStream is = c.getInputStream();
				// A missing or zero length (-1 or 0) is rejected, which also keeps the handler's
				// percentage from dividing by zero.
				fileSize = c.getContentLength();
				if(fileSize<=0){
					throw new IOException("错误的文件长度");
				}
				
				if (is == null) {
					throw new IOException("stream is null");
				}

				fos = new FileOutputStream(dest);

				byte[] buf = new byte[1024];

				downloadFileSize = 0;

				sendMsg(0);
				
				for (;;) {
					int numread = is.read(buf);
					if (numread == -1) {
						// End of stream posts message 2 before the input stream is closed. The
						// output stream is closed in finally whether or not the download
						// succeeded.
						sendMsg(2);
						break;
					}

					fos.write(buf, 0, numread);

					downloadFileSize += numread;

					sendMsg(1);
				} 
				
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
					sendMsg(-1);
					return false;
				}
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				sendMsg(-1);
				return false;
			} finally {
				if(fos != null){
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Posts a bare message to the handler; only the "what" code is used.
		 */
		private void sendMsg(int flag) {  
	        Message msg = new Message();  
	        msg.what = flag;  
	        handler.sendMessage(msg);  
	    } 
	}
	
	public void destory() {
	}

	
}
