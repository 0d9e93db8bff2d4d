/*
 * Drives a feedback chat screen inside ContainerActivity. It loads the current user's stored
 * messages from the local database into msgList and shows them through MyAdapter. Text messages
 * are stored locally, then posted through WebAPI.sendMessage; on success the list and upload queue
 * are rebuilt from the database. Picked images are downscaled, stored with their bytes and path,
 * and put on msgQueue, which a 10-second Timer drains one item per tick through handler into a
 * CompressTask upload. UploadUtil reports back through onUploadDone, which marks the message
 * uploaded so later loads do not queue it again; onDestory must run to stop the timer.
 */
package com.brinefen.sdk.imp.middle.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.common.SQLFunction;
import com.brinefen.sdk.imp.middle.common.WebAPI;
import com.brinefen.sdk.imp.middle.data.Message;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.utils.CommonUtils;
import com.brinefen.sdk.utils.ToastUtils;
import com.brinefen.sdk.utils.UploadUtil;
import com.brinefen.sdk.web.WebAPICallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatView implements IContainerView,UploadUtil.OnUploadProcessListener {
	private Activity containerActivity;
	private String roleName;
	private String serverId;
	private String roleId;
	private EditText editContent;
	private MyAdapter myAdapter;
	private ListView lvChat;
	/**
	 * Backing list for MyAdapter; every change must be followed by notifyDataSetChanged so the
	 * ListView sees it.
	 */
	private ArrayList<Message> msgList;
	/**
	 * Display height minus the space reserved in the constructor; adujstListView compares the
	 * summed row heights against it.
	 */
	private int mListViewHeight;
	/**
	 * Picture messages waiting for upload, filled by onResult and queryMessage and drained one per
	 * timer tick by handler.
	 */
	private Queue<Message> msgQueue;
	/**
	 * Fires the upload tick every 10 seconds until onDestory cancels it.
	 */
	private Timer timer;


	/**
	 * Runs one picture upload off the main thread; the parameter and progress types go unused and
	 * the result is always null.
	 */
	class CompressTask extends AsyncTask<Integer, Integer, String>{
		Message message;
		Context mContext;
		public CompressTask(Context context,Message message) {
			this.mContext = context;
			this.message = message;
		}
		@Override
		protected String doInBackground(Integer... params) {
			// Re-decodes the full image from its stored path rather than using the downscaled
			// display bytes, and CommonUtils turns that bitmap into the file that is sent.
			Bitmap compressBitmap = BitmapFactory.decodeFile(message.getPath());
			File file = CommonUtils.instance().getFile(compressBitmap);
			long timeStamp = System.currentTimeMillis();
			Map<String, String> uploadParams = new HashMap<String, String>();
			uploadParams.put("accessToken", YoFiSdkImp.instance().getAccessToken());
			uploadParams.put("contentId",String.valueOf(message.getContentId()));
			uploadParams.put("msgType",String.valueOf(message.getMsgType()));
			uploadParams.put("timestamp",String.valueOf(timeStamp));
			// The sign is computed over the four parameters already in the map and added last, so
			// it does not cover itself; any new parameter must be put before this line to be
			// signed.
			uploadParams.put("sign", CommonUtils.instance().getSign(uploadParams));
			String url;
			// Debug mode selects the test gateway, otherwise the production one.
			if(YoFiSdkImp.instance().getIsDebug()){
				url = "http://test.sdk-gateway.example:9999/sdk/api/v1/playerCenter/message/send";
			}else{
				url = "http://sdk-gateway.example/sdk/api/v1/playerCenter/message/send";
			}
			// The message is passed along so the result delivered to onUploadDone can be tied back
			// to its row.
			UploadUtil.getInstance().uploadFile(file, "data", url, uploadParams,message);
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
		}
	}
	/**
	 * Created on the thread running the constructor, so messages are handled on that thread's
	 * looper even though the timer posts from its own thread. Each tick takes at most one queued
	 * picture: with three queued, uploads start at the ticks at 0, 10 and 20 seconds.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// poll returns null on an empty queue, which makes idle ticks a no-op.
			Message message = msgQueue.poll();
			if(message == null){
				return;
			}
			new CompressTask(containerActivity,message).execute();
		};
	};

	public ChatView(final ContainerActivity containerActivity,Bundle extraMap) {
		super();
		this.containerActivity = containerActivity;
		// Resources are resolved by name at runtime through getIdentifier, so these layout, id and
		// string names must exist in the host package.
		this.containerActivity.setContentView(containerActivity.getResources()
				.getIdentifier("yofi_chat", "layout",containerActivity.getPackageName()));
		Button btnReturn = (Button) this.containerActivity.findViewById(this.containerActivity.getResources()
				.getIdentifier("btn_back", "id",containerActivity.getPackageName()));
		btnReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				containerActivity.finish();
			}
		});
		Button btnSelect = (Button)this.containerActivity.findViewById(this.containerActivity.getResources()
				.getIdentifier("btn_select", "id",containerActivity.getPackageName()));
		btnSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the image picker with request code 0; the picked image arrives in
				// onResult.
				Intent getImage = new Intent(Intent.ACTION_PICK, null);
				getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				containerActivity.startActivityForResult(getImage, 0);
			}
		});
		// Role and server values are only carried forward to the new-content screen.
		roleName = extraMap.getString("roleName");
		serverId = extraMap.getString("serverId");
		roleId = extraMap.getString("roleId");
		editContent = (EditText) this.containerActivity.findViewById(this.containerActivity.getResources()
				.getIdentifier("edit_content", "id",containerActivity.getPackageName()));
		TextView tvTitle = (TextView) this.containerActivity.findViewById(this.containerActivity.getResources()
				.getIdentifier("tv_title", "id",containerActivity.getPackageName()));
		tvTitle.setText(this.containerActivity.getResources()
				.getString(containerActivity.getResources().getIdentifier("title_chat", "string", containerActivity.getPackageName())));
		Button btnSend = (Button) this.containerActivity.findViewById(this.containerActivity.getResources()
				.getIdentifier("btn_send", "id",containerActivity.getPackageName()));
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = editContent.getText().toString().trim();
				// Input is trimmed first, so whitespace-only text counts as empty and only shows a
				// toast.
				if(content.length() == 0){
					ToastUtils.show(containerActivity,containerActivity.getResources()
							.getString(containerActivity.getResources().getIdentifier("content_empty", "string", containerActivity.getPackageName())));
					return;
				}
				// Creation time is kept in seconds, not milliseconds.
				long createTime = System.currentTimeMillis()/1000;
				final Message message = new Message(content, Constants.MESSAGE_TYPE.SEND.getValue(), Constants.MESSAGE_CONTENT_TYPE.TEXT.getValue(),
						0, 0, createTime);
				// Ties the message to the current conversation held in SQLFunction.content.
				message.setContentId(SQLFunction.content.getId());
				// The message is shown and stored locally before the network call, so it stays
				// visible even if sending fails.
				msgList.add(message);
				adujstListView();
				myAdapter.notifyDataSetChanged();
				// Positional arguments; this order is exactly what SQLFunction.insert receives, so
				// any reordering must match it.
				Object[] args = {message.getId(), YoFiSdkImp.instance().getUuid(), message.getContentId(), message.getContent(), message.getData(), message.getPath(), message.getType(),
						message.getMsgType(), message.getSenderId(), message.getReceiverId(), message.getCreateTime(), message.getFlag(), message.getMsgId(), message.getUploaded()};
				SQLFunction.insert(containerActivity, args);
				WebAPI.sendMessage(YoFiSdkImp.instance().getAccessToken(), message.getContent(), message.getContentId(), message.getMsgType(),new WebAPICallback() {
					@Override
					public void onSuccess(JSONObject object) {
						try {
							int resultCode = object.getInt("code");
							String msg = object.getString("msg");
							JSONObject data = object.getJSONObject("data");
							long contentId=0;
							if (data.has("contentId")) {
								contentId = data.getLong("contentId");
							}
							long id = 0;
							if (data.has("id")) {
								id = data.getLong("id");
							}
							// Only a zero code with a server createTime counts as accepted: the
							// stored row takes the server's time, then the whole list is reloaded
							// from the database so times and ordering match what was stored.
							if (resultCode == 0 && data.has("createTime")) {
								Object[] args = {data.getString("createTime"), message.getId()};
								SQLFunction.updateCreateTime(containerActivity, args);
								msgList.clear();
								// Cleared together with the list because queryMessage re-offers
								// every unuploaded sent picture; without this each successful text
								// send would queue those pictures a second time.
								msgQueue.clear();
								queryMessage();
								myAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int code, String error) {

					}
				});
				// Cleared right after dispatch, without waiting for the server reply.
				editContent.setText("");
			}
		});
		lvChat = (ListView) this.containerActivity.findViewById(this.containerActivity.getResources()
				.getIdentifier("lv_chat", "id",containerActivity.getPackageName()));
		msgList = new ArrayList<Message>();
		msgQueue =  new LinkedBlockingDeque<>();
		// Runs before MyAdapter exists; it only fills msgList and msgQueue and may switch the
		// bottom layouts.
		queryMessage();
		myAdapter = new MyAdapter();
		lvChat.setAdapter(myAdapter);
		lvChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Message listItem = (Message) lvChat.getItemAtPosition(position);
				// Compares the content type with PIC, so tapping a picture row opens the viewer
				// and other rows do nothing.
				if(listItem.getMsgType() == Constants.MESSAGE_CONTENT_TYPE.PIC.getValue()){
					popPic(listItem);
				}
			}
		});
		Button btnNewContent = (Button) this.containerActivity.findViewById(this.containerActivity.getResources()
				.getIdentifier("btn_new_content", "id",containerActivity.getPackageName()));
		btnNewContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle extraMap = new Bundle();
				// Opens ContainerActivity in contact mode with the same role data; request code 0
				// is shared with the picker, and onResult tells them apart only by result code.
				extraMap.putInt("FUNCTION_CODE", Constants.FUNC_CODE_CONTACT);
				extraMap.putString("roleId", roleId);
				extraMap.putString("roleName", roleName);
				extraMap.putString("serverId", serverId);
				intent.putExtras(extraMap);
				intent.setClass(containerActivity, ContainerActivity.class);
				containerActivity.startActivityForResult(intent, 0);
				containerActivity.overridePendingTransition(0, 0);
			}
		});
		// First tick runs at once, then every 10000 ms; the TimerTask runs on the timer thread, so
		// it only posts an empty message and leaves the work to handler.
		timer = new Timer();
		//周期性执行任务
		//延时为0，每10秒执行一次
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				//用handler发送消息，处理待上传的图片队列
				android.os.Message message = new android.os.Message();
				handler.sendMessage(message);
			}
		}, 0, 10000);
		// Bundle.getInt returns 0 when the key is absent, so only an explicit 1 closes the input
		// area here; queryMessage can also close it from stored data.
		int contentClosed = extraMap.getInt("CONTENT_CLOSED");
		RelativeLayout layoutSend = (RelativeLayout) this.containerActivity.findViewById(this.containerActivity.getResources()
				.getIdentifier("layout_send", "id",containerActivity.getPackageName()));
		RelativeLayout layoutNewContent = (RelativeLayout) this.containerActivity.findViewById(this.containerActivity.getResources()
				.getIdentifier("layout_new_content", "id",containerActivity.getPackageName()));
		// Pixels reserved outside the list, 530 when the input area is replaced by the new-content
		// button. For a display rect bottom of 1920 the list gets 1440 pixels, or 1390 when
		// closed.
		int height = 480;
		if(contentClosed == 1){
			//隐藏发送布局，显示新增反馈按钮
			layoutSend.setVisibility(View.GONE);
			layoutNewContent.setVisibility(View.VISIBLE);
			height = 530;
		}
		ViewGroup.LayoutParams layoutParams = lvChat.getLayoutParams();
		Rect rect = new Rect();
		containerActivity.getWindowManager().getDefaultDisplay().getRectSize(rect);
		mListViewHeight = rect.bottom - height;
		layoutParams.height = mListViewHeight;

		lvChat.setLayoutParams(layoutParams);
		// Sets the initial scroll behaviour for the messages already loaded.
		adujstListView();
		// Registers this view on the shared UploadUtil instance so results of CompressTask uploads
		// come back to onUploadDone.
		UploadUtil.getInstance().setOnUploadProcessListener(this);
	}

	@Override
	public void onResume() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onDestory() {
		// Stops further ticks; without it the timer thread keeps posting to handler after the
		// screen is gone. Tasks already started are not cancelled.
		timer.cancel();
	}

	private void listResfresh() {
		MyAdapter adapter = (MyAdapter) lvChat.getAdapter();
		adapter.notifyDataSetInvalidated();
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
		// Both the picker and the new-content screen use request code 0, so RESULT_OK is taken to
		// mean a picked image.
		if (resultCode == Activity.RESULT_OK) {
			// Any failure below (no cursor row, unreadable file, null bitmap) is only printed, and
			// steps already done are not undone.
			try {
				//获得图片的uri
				Uri originalUri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				// Resolves the picked content URI to a file path through the MediaStore DATA
				// column; the path is later read by CompressTask and passed to popPic.
				Cursor cursor = containerActivity.getContentResolver().query(originalUri, proj, null, null, null);
				cursor.moveToFirst();
				//将光标移至开头 ，这个很重要，不小心很容易引起越界
				//最后根据索引值获取图片路径

				String path = cursor.getString(cursor.getColumnIndex(proj[0]));
				cursor.close();

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// Bounds-only decode: fills outWidth and outHeight without allocating pixels.
				BitmapFactory.decodeFile(path,options);

				// Sample size is the shorter side divided by 100, truncated, or 2 when that side
				// is 100 or less. For a 3000x4000 photo this gives 30, which the decoder rounds
				// down to 16, so the stored preview is about 187 pixels on its short side.
				int sampleSize = 2;
				int maxHeight = options.outHeight;
				int maxWidth = options.outWidth;
				int max = Math.min(maxHeight, maxWidth);
				if(max>100){
					sampleSize = (int) (((float)max)/100);
				}
				options.inJustDecodeBounds = false;
				options.inSampleSize = sampleSize;
				Bitmap compressBitmap = BitmapFactory.decodeFile(path,options);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value 80 has no effect; these bytes are what
				// MyAdapter decodes for the row.
				compressBitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
				byte[] imageData =baos.toByteArray();
				long createTime = System.currentTimeMillis()/1000;
				Message message = new Message("", Constants.MESSAGE_TYPE.SEND.getValue(), Constants.MESSAGE_CONTENT_TYPE.PIC.getValue(),
						0, 0, createTime);
				message.setContentId(SQLFunction.content.getId());
				message.setData(imageData);
				message.setPath(path);
				// Keeps the result intent's flags with the message; they are written again by
				// onUploadDone's update.
				message.setFlag(data.getFlags());
				msgList.add(message);
				adujstListView();
				myAdapter.notifyDataSetChanged();
				Object[] args = {message.getId(), YoFiSdkImp.instance().getUuid(), message.getContentId(), message.getContent(),
						message.getData(), message.getPath(), message.getType(), message.getMsgType(), message.getSenderId(),
						message.getReceiverId(), message.getCreateTime(), message.getFlag(), message.getMsgId(), message.getUploaded()};
				SQLFunction.insert(containerActivity, args);
				// Queued after the row is inserted; the upload starts on a later timer tick, not
				// here.
				msgQueue.offer(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(resultCode == ContactView.RESULT_CLOSE){
			containerActivity.finish();
		}
	}

	@Override
	public void onUploadDone(int responseCode, String message,Message msg) {
		// Only the success code marks the message; other codes leave uploaded at 0, so the picture
		// is queued again the next time queryMessage runs.
		if(responseCode == UploadUtil.UPLOAD_SUCCESS_CODE){
			msg.setUploaded(1);
			// Positional arguments for SQLFunction.update, ending with the row id.
			Object[] args = {msg.getContentId(), msg.getFlag(), msg.getUploaded(), msg.getId()};
			SQLFunction.update(containerActivity, args);
		}
	}

	@Override
	public void initUpload(int totalSize) {

	}

	@Override
	public void onUploadProcess(int uploadSize) {

	}

	/**
	 * Renders msgList rows; row ids are simply positions.
	 */
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return msgList.size();
		}

		@Override
		public Message getItem(int position) {
			return msgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 引入优化机制不用频繁生成大量的view
			ViewHolder viewHodler;
			// Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag
			// only when convertView is null.
			if (convertView == null) {
				viewHodler = new ViewHolder();
				convertView = View.inflate(containerActivity.getApplicationContext(), containerActivity.getResources()
						.getIdentifier("yofi_item", "layout",containerActivity.getPackageName()), null);
				viewHodler.tvReceive = (TextView) convertView.findViewById(containerActivity.getResources()
						.getIdentifier("tv_receive", "id",containerActivity.getPackageName()));
				viewHodler.tvSend = (TextView) convertView.findViewById(containerActivity.getResources()
						.getIdentifier("tv_send", "id",containerActivity.getPackageName()));
				viewHodler.tvReceiveTime = (TextView) convertView.findViewById(containerActivity.getResources()
						.getIdentifier("tv_receive_time", "id",containerActivity.getPackageName()));
				viewHodler.tvSendTime = (TextView) convertView.findViewById(containerActivity.getResources()
						.getIdentifier("tv_send_time", "id",containerActivity.getPackageName()));
				viewHodler.ivSend = (ImageView) convertView.findViewById(containerActivity.getResources()
						.getIdentifier("iv_send", "id",containerActivity.getPackageName()));
				viewHodler.ivReceive = (ImageView) convertView.findViewById(containerActivity.getResources()
						.getIdentifier("iv_receive", "id",containerActivity.getPackageName()));
				viewHodler.ivContentEnd = (ImageView) convertView.findViewById(containerActivity.getResources()
						.getIdentifier("iv_content_end", "id",containerActivity.getPackageName()));
				convertView.setTag(viewHodler);
			} else {
				viewHodler = (ViewHolder) convertView.getTag();
			}
			Message message = getItem(position);
			// The end marker is chosen by content type and takes precedence over direction; only
			// the end image is shown.
			if (message.getMsgType() == Constants.MESSAGE_CONTENT_TYPE.END.getValue()){
				viewHodler.tvReceive.setVisibility(View.GONE);
				viewHodler.tvReceiveTime.setVisibility(View.GONE);
				viewHodler.ivReceive.setVisibility(View.GONE);
				viewHodler.tvSendTime.setVisibility(View.GONE);
				viewHodler.tvSend.setVisibility(View.GONE);
				viewHodler.ivSend.setVisibility(View.GONE);
				viewHodler.ivContentEnd.setVisibility(View.VISIBLE);
			} else if (message.getType() == Constants.MESSAGE_TYPE.SEND.getValue()){
				viewHodler.tvReceive.setVisibility(View.GONE);
				viewHodler.tvReceiveTime.setVisibility(View.GONE);
				viewHodler.ivReceive.setVisibility(View.GONE);
				viewHodler.tvSendTime.setVisibility(View.VISIBLE);
				viewHodler.tvSendTime.setText(message.getFormatCreateTime());
				viewHodler.tvSend.setVisibility(View.GONE);
				viewHodler.ivSend.setVisibility(View.GONE);
				viewHodler.ivContentEnd.setVisibility(View.GONE);
				if(message.getMsgType() == Constants.MESSAGE_CONTENT_TYPE.TEXT.getValue()){
					viewHodler.tvSend.setVisibility(View.VISIBLE);
					viewHodler.tvSend.setText(message.getContent());
				}else{
					viewHodler.ivSend.setVisibility(View.VISIBLE);
					// Stored bytes are decoded on every bind, and the image gets a fixed 250x400
					// pixel box.
					Bitmap bitmap = BitmapFactory.decodeByteArray(message.getData(), 0,message.getData().length);
					BitmapDrawable bd = new BitmapDrawable(containerActivity.getResources(), bitmap);
					viewHodler.ivSend.setBackground(bd);
					ViewGroup.LayoutParams layoutParams = viewHodler.ivSend.getLayoutParams();
					layoutParams.height = 400;
					layoutParams.width = 250;
					viewHodler.ivSend.setLayoutParams(layoutParams);
				}
			} else if (message.getType() == Constants.MESSAGE_TYPE.RECEIVE.getValue()){
				viewHodler.tvSend.setVisibility(View.GONE);
				viewHodler.tvSendTime.setVisibility(View.GONE);
				viewHodler.tvReceiveTime.setVisibility(View.VISIBLE);
				viewHodler.tvReceiveTime.setText(message.getFormatCreateTime());
				viewHodler.ivSend.setVisibility(View.GONE);
				viewHodler.tvReceive.setVisibility(View.GONE);
				viewHodler.ivReceive.setVisibility(View.GONE);
				viewHodler.ivContentEnd.setVisibility(View.GONE);
				if(message.getMsgType() == Constants.MESSAGE_CONTENT_TYPE.TEXT.getValue()){
					viewHodler.tvReceive.setVisibility(View.VISIBLE);
					viewHodler.tvReceive.setText(message.getContent());
				}else{
					viewHodler.ivReceive.setVisibility(View.VISIBLE);
					Bitmap bitmap = BitmapFactory.decodeByteArray(message.getData(), 0,message.getData().length);
					BitmapDrawable bd = new BitmapDrawable(containerActivity.getResources(), bitmap);
					viewHodler.ivReceive.setBackground(bd);
					ViewGroup.LayoutParams layoutParams = viewHodler.ivReceive.getLayoutParams();
					layoutParams.height = 400;
					layoutParams.width = 250;
					viewHodler.ivReceive.setLayoutParams(layoutParams);
				}
			}

			return convertView;
		}
	}
	/**
	 * ListView内部类
	 */
	private static class ViewHolder {
		TextView tvReceive;
		TextView tvSend;
		TextView tvReceiveTime;
		TextView tvSendTime;
		ImageView ivSend;
		ImageView ivReceive;
		ImageView ivContentEnd;
	}
	/**
	 * Appends stored messages for the current uuid to msgList without clearing it, so callers
	 * reloading must clear msgList and msgQueue first.
	 */
	private void queryMessage(){
		String uuid = YoFiSdkImp.instance().getUuid();
		ArrayList<Message> list = SQLFunction.query(containerActivity, uuid);
		for(Message message : list){
			msgList.add(message);
			// Only sent pictures with uploaded 0 are queued; received pictures and uploaded ones
			// are never sent again.
			if(message.getType() == Constants.MESSAGE_TYPE.SEND.getValue() && message.getMsgType() == Constants.MESSAGE_CONTENT_TYPE.PIC.getValue() && message.getUploaded() == 0){
				msgQueue.offer(message);
			}
		}
		// An empty history, or one whose last message is the end marker, hides the input area and
		// shows the new-content button instead.
		if(msgList.size() == 0){
			RelativeLayout layoutSend = (RelativeLayout) containerActivity.findViewById(containerActivity.getResources()
					.getIdentifier("layout_send", "id",containerActivity.getPackageName()));
			RelativeLayout layoutNewContent = (RelativeLayout) containerActivity.findViewById(containerActivity.getResources()
					.getIdentifier("layout_new_content", "id",containerActivity.getPackageName()));
			//隐藏发送布局，显示新增反馈按钮
			layoutSend.setVisibility(View.GONE);
			layoutNewContent.setVisibility(View.VISIBLE);
		}else{
			if(msgList.get(msgList.size()-1).getMsgType() == Constants.MESSAGE_CONTENT_TYPE.END.getValue()){
				RelativeLayout layoutSend = (RelativeLayout) containerActivity.findViewById(containerActivity.getResources()
						.getIdentifier("layout_send", "id",containerActivity.getPackageName()));
				RelativeLayout layoutNewContent = (RelativeLayout) containerActivity.findViewById(containerActivity.getResources()
						.getIdentifier("layout_new_content", "id",containerActivity.getPackageName()));
				//隐藏发送布局，显示新增反馈按钮
				layoutSend.setVisibility(View.GONE);
				layoutNewContent.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Opens ContainerActivity in pop mode with the picture's file path, without waiting for a
	 * result.
	 */
	private void popPic(Message message){
		Intent intent = new Intent();
		Bundle extrasMap = new Bundle();
		extrasMap.putString("path", message.getPath());
		extrasMap.putInt("FUNCTION_CODE", Constants.FUNC_CODE_POP);
		intent.putExtras(extrasMap);
		intent.setClass(containerActivity,ContainerActivity.class);
		containerActivity.startActivity(intent);
		containerActivity.overridePendingTransition(0, 0);
	}
	/**
	 * Builds a fresh view for every row, measures it with unspecified size specs and sums the
	 * heights. Once the sum passes mListViewHeight the list stacks from the bottom and always
	 * scrolls to the newest row; nothing here switches that back, so the mode stays on.
	 */
	private void adujstListView(){
		int totalHeight = 0;
		for (int i = 0; i < myAdapter.getCount(); i++) {
			View listItem = myAdapter.getView(i, null, lvChat);
			listItem.measure(android.view.View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED),
					android.view.View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED));
			totalHeight += listItem.getMeasuredHeight();
		}
		if(totalHeight > mListViewHeight){
			lvChat.setStackFromBottom(true);
			lvChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		}
	}
}
