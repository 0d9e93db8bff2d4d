/*
 * Runs a feedback form inside ContainerActivity: the user picks a problem type, types content,
 * name and optional mail, and attaches up to three images. The image slots are numbered 1 to 3,
 * and each slot number is the request code for that slot's picker. onResult fills a slot, and
 * removePic repacks the remaining slots, with buttonMap, removeButtonMap, uriMap, pathSet and
 * msgList kept in step by slot. Each picked image is compressed into a picture Message held in
 * msgList. Only after WebAPI.createMessage reports code 0 are those messages and the text message
 * written to SQLite under the returned contentId, and the chat screen opened.
 */
package com.brinefen.sdk.imp.middle.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.common.SQLFunction;
import com.brinefen.sdk.imp.middle.common.WebAPI;
import com.brinefen.sdk.imp.middle.data.Content;
import com.brinefen.sdk.imp.middle.data.Message;
import com.brinefen.sdk.imp.middle.dialog.LoadingDialog;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.notchlib.utils.ScreenUtil;
import com.brinefen.sdk.utils.CommonUtils;
import com.brinefen.sdk.utils.ToastUtils;
import com.brinefen.sdk.web.WebAPICallback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactView implements IContainerView {

    /**
     * Starts at 1 so it matches the "game" label the type button shows before the user picks
     * anything.
     */
    private int problemType = 1;
    /**
     * Picture messages for attached images, held in memory until a send succeeds; rebuilt whenever
     * a picture is removed.
     */
    private List<Message> msgList;
    /**
     * File paths of attached images, so the same image cannot fill two slots.
     */
    private Set<String> pathSet;
    private Activity containerActivity;
    private Map<Integer, Button> buttonMap;
    /**
     * Slot number to picked image URI; removePic uses it to re-attach the images that are kept.
     */
    private Map<Integer, Uri> uriMap;
    private Map<Integer, Button> removeButtonMap;
    private EditText editContent;
    private EditText editName;
    private EditText editMail;
    private String roleId;
    private String roleName;

    private String serverId;
    /**
     * Pixel width a slot button is set to once it shows an image.
     */
    private static final int WIDTH = 430;
    private static final int HEIGHT = 272;

    /**
     * Result code set on the activity after a successful send, just before it finishes.
     */
    public static final int RESULT_CLOSE = 100;

    public ContactView(final ContainerActivity activity, Bundle bundle) {
        this.containerActivity = activity;

        roleName = bundle.getString("roleName");
        serverId = bundle.getString("serverId");
        roleId = bundle.getString("roleId");

        uriMap = new HashMap<>();
        buttonMap = new HashMap<>();
        removeButtonMap = new HashMap<>();
        pathSet = new HashSet<>();
        msgList = new ArrayList<>();

        // Layout, ids and strings are looked up by name at runtime from the host package;
        // getIdentifier returns 0 for a name that is not there.
        activity.setContentView(activity.getResources().getIdentifier("yofi_contact", "layout", activity.getPackageName()));
        final TextView tvTitle = (TextView) activity.findViewById(activity.getResources().getIdentifier("tv_title", "id", activity.getPackageName()));
        tvTitle.setText(activity.getResources().getString(activity.getResources().getIdentifier("title_contact", "string", activity.getPackageName())));
        final Button btn_back=(Button)activity.findViewById(activity.getResources().getIdentifier("btn_back", "id", activity.getPackageName()));
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        editContent = (EditText) activity.findViewById(activity.getResources().getIdentifier("edit_content", "id", activity.getPackageName()));
        editName = (EditText) activity.findViewById(activity.getResources().getIdentifier("edit_name", "id", activity.getPackageName()));
        editMail = (EditText) activity.findViewById(activity.getResources().getIdentifier("edit_mail", "id", activity.getPackageName()));

        editContent.setHint(
                activity.getResources().getString(activity.getResources().getIdentifier("send_content", "string", activity.getPackageName()))
        );
        editName.setHint(
                activity.getResources().getString(activity.getResources().getIdentifier("name", "string", activity.getPackageName()))
        );
        editMail.setHint(
                activity.getResources().getString(activity.getResources().getIdentifier("mail", "string", activity.getPackageName()))
        );

        final Button typeButton = (Button)activity.findViewById(activity.getResources().getIdentifier("typeButton", "id", activity.getPackageName()));

        final String messageType = String.format(
                activity.getResources().getString(activity.getResources().getIdentifier("messageType", "string", activity.getPackageName()))
                );
        // The label is the messageType prefix plus the current type name, and the dialog below
        // rebuilds it the same way.
        typeButton.setText(messageType + String.format(activity.getResources().getString(activity.getResources().getIdentifier("game", "string", activity.getPackageName()))));

        typeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String[] problemTypes = new String[]{
                        String.format(activity.getResources().getString(activity.getResources().getIdentifier("game", "string", activity.getPackageName()))),
                        String.format(activity.getResources().getString(activity.getResources().getIdentifier("proposal", "string", activity.getPackageName()))),
                        String.format(activity.getResources().getString(activity.getResources().getIdentifier("account_number", "string", activity.getPackageName()))),
                        String.format(activity.getResources().getString(activity.getResources().getIdentifier("payment", "string", activity.getPackageName()))),
                };
                String title = String.format(
                        activity.getResources().getString(activity.getResources().getIdentifier("please_select_question_type", "string", activity.getPackageName()))
                        );
                String cancel = String.format(
                        activity.getResources().getString(activity.getResources().getIdentifier("cancel", "string", activity.getPackageName()))
                        );

                AlertDialog alertDialog = new AlertDialog.Builder(activity).setTitle(title)
                        .setItems(problemTypes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dialog positions 0..3 map to problem types 1..4, so the item
                                // order in problemTypes must stay in step with the server's type
                                // values.
                                problemType = which + 1;
                                typeButton.setText(messageType + problemTypes[which]);
                            }
                        })
                        .setNegativeButton(cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
                alertDialog.show();
            }
        });

        TextView tvImage = (TextView) activity.findViewById(activity.getResources().getIdentifier("edit_image", "id", activity.getPackageName()));
        tvImage.setText(activity.getResources().getString(activity.getResources().getIdentifier("add_pic", "string", activity.getPackageName())));

        RelativeLayout layout = (RelativeLayout) activity.findViewById(activity.getResources().getIdentifier("contact_layout", "id", activity.getPackageName()));
        int screenW = ScreenUtil.getScreenSize(activity)[0];

        // Wires slots 1 to 3. The loop variable becomes each listener's request code, so onResult
        // can tell from requestCode which slot the picked image belongs to.
        for (int i = 1; i <= 3; i++) {
            Button button = (Button) activity.findViewById(activity.getResources().getIdentifier("btn_add_" + i, "id", activity.getPackageName()));
            buttonMap.put(i, button);
            final int requestCode = i;

            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Log.d("Panda", "=============new Intent(Intent.ACTION_PICK");
                    Intent innerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    // setDataAndType replaces the contacts URI given to the constructor, so the
                    // picker is asked for images from external media storage.
                    innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    activity.startActivityForResult(innerIntent, requestCode);
                }
            });

            Button btnRemove = (Button) activity.findViewById(activity.getResources().getIdentifier("btn_remove_" + i, "id", activity.getPackageName()));
            final int removeRequestCode = i;
            removeButtonMap.put(i, btnRemove);
            btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removePic(removeRequestCode);
                }
            });
        }

        Button btnSend = (Button) activity.findViewById(activity.getResources().getIdentifier("btn_send", "id", activity.getPackageName()));
        btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = editContent.getText().toString().trim();
                String name = editName.getText().toString().trim();
                String mail = editMail.getText().toString().trim();

                // Checks run in order and stop at the first failure: content 1 to 200 characters,
                // name 1 to 20, mail either empty or accepted by isEmailValid. Lengths are taken
                // after trim, so input of only spaces counts as empty.
                if (content.length() == 0) {
                    ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("content_empty", "string", activity.getPackageName())));
                    return;

                } else if (content.length() > 200) {
                    ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("content_length_error", "string", activity.getPackageName())));
                    return;
                } else if (name.length() == 0) {
                    ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("name_empty", "string", activity.getPackageName())));
                    return;
                } else if (name.length() > 20) {
                    ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("name_length_error", "string", activity.getPackageName())));
                    return;
                } else if (mail.length() > 0 && !CommonUtils.instance().isEmailValid(mail)) {
                    ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("mail_error", "string", activity.getPackageName())));
                    return;
                } else {
                    // Hides the keyboard before the loading dialog so it does not cover the dialog
                    // while the request runs.
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
                    String sending = activity.getResources().getString(activity.getResources().getIdentifier("sending",
                            "string", containerActivity.getPackageName()));
                    final LoadingDialog loadingDialog = new LoadingDialog(activity, sending);
                    loadingDialog.show();
                    WebAPI.createMessage(YoFiSdkImp.instance().getAccessToken(), content, name, mail, problemType, roleId, roleName, serverId, new WebAPICallback() {

                        @Override
                        public void onSuccess(JSONObject response) {
                            loadingDialog.dismiss();
                            // Each value keeps its default of 0 or null when the matching JSON
                            // read fails or a key is missing; contentId and msgId stay 0 when data
                            // has no such field.
                            int code = 0;
                            JSONObject data = null;
                            long contentId = 0;
                            long msgId=0;
                            try {
                                code = response.getInt("code");
                                response.getString("msg");

                                data = response.getJSONObject("data");
                                if(data.has("contentId")){
                                    contentId = data.getLong("contentId");
                                }
                                if(data.has("id")){
                                    msgId = data.getLong("id");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (code == 0) {
                                // Each attached picture is stored under the contentId the server
                                // returned, in attach order, and msgList is then emptied so a
                                // later send does not store it twice.
                                for (Message msg : msgList) {
                                    msg.setContentId(contentId);
                                    Object[] obj = new Object[]{ msg.getId(), YoFiSdkImp.instance().getUuid(), msg.getContentId(), msg.getContent(), msg.getData(), msg.getPath(), msg.getType(), msg.getMsgType(), msg.getSenderId(), msg.getReceiverId(), msg.getCreateTime(), msg.getFlag() ,msg.getMsgId(),msg.getUploaded() };
                                    SQLFunction.insert(activity, obj);
                                }
                                msgList.clear();

                                final long time = System.currentTimeMillis() / 1000;
                                // The text itself is stored as its own message after the pictures,
                                // stamped with the current time in seconds and tagged with the
                                // server's message id.
                                Message textMessage = new Message(content, Constants.MESSAGE_TYPE.SEND.getValue(), Constants.MESSAGE_CONTENT_TYPE.TEXT.getValue(), 0, 0, time);
                                textMessage.setContentId(contentId);
                                textMessage.setMsgId(msgId);
                                Object[] obj = new Object[]{ textMessage.getId(), YoFiSdkImp.instance().getUuid(), textMessage.getContentId(), textMessage.getContent(), textMessage.getData(), textMessage.getPath(), textMessage.getType(), textMessage.getMsgType(), textMessage.getSenderId(), textMessage.getReceiverId(), textMessage.getCreateTime(), textMessage.getFlag() ,textMessage.getMsgId(),textMessage.getUploaded()};
                                SQLFunction.insert(activity, obj);

                                // SQLFunction.content is a static shared with the rest of the SDK:
                                // it is created on first use, otherwise reset to the new id with
                                // flag 0, and then written with the user's uuid.
                                if(SQLFunction.content == null) {
                                    SQLFunction.content = new Content(contentId);
                                }else{
                                    SQLFunction.content.setId(contentId);
                                    SQLFunction.content.setFlag(0);
                                }
                                Object[] contentArgs = new Object[] {SQLFunction.content.getId(), SQLFunction.content.getFlag(), YoFiSdkImp.instance().getUuid()};
                                SQLFunction.insertContent(activity, contentArgs );

                                // Replaces the local timestamp with the server's createTime when
                                // present; if the key is missing the local time is kept.
                                try {
                                    String createTime = data.getString("createTime");
                                    Object[] createTimeArgs = new Object[] {createTime, textMessage.getId()};
                                    SQLFunction.updateCreateTime(activity, createTimeArgs);
                                } catch (JSONException e) {
                                }
                                // Reopens ContainerActivity with the chat function code and no transition
                                // animation, then closes this form.
                                Intent intent = new Intent();

                                Bundle bundle = new Bundle();
                                bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_CHAT);
                                intent.putExtras(bundle);
                                intent.setClass(activity, ContainerActivity.class);

                                activity.startActivity(intent);
                                activity.overridePendingTransition(0, 0);
                                activity.setResult(RESULT_CLOSE);
                                activity.finish();
                            } else {
                                // The server code picks a string resource named error_code_<code>,
                                // for example code 5 looks up error_code_5.
                                String errorString = String.format(activity.getResources().getString(activity.getResources().getIdentifier("error_code_" + code, "string", activity.getPackageName())));
                                ToastUtils.show(activity, errorString);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String errorResponse) {
                            loadingDialog.dismiss();
                            // The HTTP status code picks the message the same way, through a
                            // resource named error_code_<statusCode>.
                            String errorString = String.format(activity.getResources().getString(activity.getResources().getIdentifier("error_code_" + statusCode, "string", activity.getPackageName())));
                            ToastUtils.show(activity, errorString);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick sends no result here, so the slot stays empty. requestCode is the slot
        // number that was tapped.
        if (resultCode == Activity.RESULT_OK) {
            try {
                Uri uri = data.getData();
                // Picking an image that is already attached is ignored, so no second slot or
                // message is created for the same path.
                if (pathSet.contains(uri.getPath())) {
                    return;
                }
                // The message is built before the slot UI changes, so if decoding fails the catch
                // below leaves the slot as it was.
                Message msg = createMessage(uri);
                msgList.add(msg);

                Button button = buttonMap.get(requestCode);
                Button btnRemove = removeButtonMap.get(requestCode);
                InputStream in = containerActivity.getContentResolver().openInputStream(uri);
                // A second stream is opened because this drawable is only the slot's preview; the
                // message data comes from createMessage's own decode of the file path.
                Drawable drawable = Drawable.createFromStream(in, "src");
                in.close();

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) button.getLayoutParams();
                layoutParams.width = WIDTH;
                layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                button.setBackground(drawable);
                button.setLayoutParams(layoutParams);
                // A filled slot is disabled so tapping it cannot start a new pick; only its remove
                // button changes it.
                button.setEnabled(false);
                btnRemove.setVisibility(View.VISIBLE);

                uriMap.put(requestCode, uri);

                // Shows and enables the next slot only if there is one, so after slot 3 no further
                // add button appears.
                if (buttonMap.containsKey(requestCode + 1)) {
                    Button btn = buttonMap.get(requestCode + 1);
                    btn.setVisibility(View.VISIBLE);
                    btn.setEnabled(true);
                }
                pathSet.add(uri.getPath());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds every slot rather than clearing one, so the images that stay are packed to the
     * front. For example, with slots 1 to 3 filled and 2 removed, the two kept URIs move to slots
     * 1 and 2 in the order uriMap.values() gives them, and slot 3 is hidden.
     */
    private void removePic(int requestCode) {
        for (int i = 1; i <= 3; i++) {
            Button button = buttonMap.get(i);
            Button btnRemove = removeButtonMap.get(i);
            // Resets all three slots to the empty add icon, hidden and enabled, before the kept
            // images are put back.
            button.setBackgroundResource(
                    containerActivity.getResources().getIdentifier("btn_add", "drawable", containerActivity.getPackageName())
            );
            button.setEnabled(true);
            button.setVisibility(View.GONE);
            btnRemove.setVisibility(View.GONE);
        }
        uriMap.remove(requestCode);
        List<Uri> uris = new ArrayList<>();
        Iterator<Uri> iterator = uriMap.values().iterator();
        while (iterator.hasNext()) {
            uris.add(iterator.next());
        }
        uriMap.clear();
        pathSet.clear();
        // msgList is rebuilt from the kept URIs, each image decoded and compressed again by
        // createMessage.
        msgList.clear();
        int i = 0;

        for (Uri uri : uris) {
            i++;

            uriMap.put(i, uri);
            pathSet.add(uri.getPath());

            Button button = buttonMap.get(i);
            Button btnRemove = removeButtonMap.get(i);

            button.setVisibility(View.VISIBLE);
            try {
                InputStream in = containerActivity.getContentResolver().openInputStream(uri);
                Drawable drawable = Drawable.createFromStream(in, "src");
                in.close();
                button.setBackground(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
            button.setEnabled(false);
            btnRemove.setVisibility(View.VISIBLE);

            Message msg = createMessage(uri);
            msgList.add(msg);
        }

        // i is the count of kept images, so the next free slot becomes visible. With none kept,
        // slot 1 reappears as the add button.
        if (buttonMap.containsKey(i + 1)) {
            buttonMap.get(i + 1).setVisibility(View.VISIBLE);
        }
    }

    private Message createMessage(Uri uri) {
        // Looks up the file path for the content URI from the DATA column. Only the first row is
        // read, and the path is needed because the bitmap is decoded straight from the file.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = containerActivity.getContentResolver().query(uri, proj, null, null, null);
        cursor.moveToFirst();
        int index = cursor.getColumnIndex(proj[0]);
        String path = cursor.getString(index);
        cursor.close();
        // 压缩图片
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight; the second decode, with a sample
        // size, loads the actual pixels.
        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(path, options);
        int minLen = Math.min(options.outHeight, options.outWidth);
        int sample = 2;
        // The sample size is the shorter side divided by 100, truncated. For a 1080x1920 image
        // minLen is 1080, so sample is 10 and the decoder shrinks each side by about that factor,
        // rounding down to a power of two (8). Images with a shorter side of 100 or less use 2.
        if (minLen > 100) {
            sample = (int) (minLen / 100f);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        final Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect; the bytes become the message
        // payload.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        byte[] imageData = out.toByteArray();
        final long time = System.currentTimeMillis() / 1000;
        // Picture messages carry empty text and the PIC content type, with sender and receiver 0.
        Message msg = new Message("", Constants.MESSAGE_TYPE.SEND.getValue(), Constants.MESSAGE_CONTENT_TYPE.PIC.getValue(), 0, 0, time);
        msg.setData(imageData);
        msg.setPath(path);

        return msg;
    }

    /**
     * On API levels above LOLLIPOP, draws the drawable into an ARGB_8888 bitmap of its intrinsic
     * size, which also works for vector drawables. Older levels decode the resource directly as a
     * bitmap.
     */
    private Bitmap getBitmap(Context context, int vectorDrawableId) {
        Bitmap bitmap = null;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Drawable vectorDrawable = context.getDrawable(vectorDrawableId);
            bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                    vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            vectorDrawable.draw(canvas);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), vectorDrawableId);
        }
        return bitmap;
    }

    public static Bitmap getimage(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath,newOpts);//此时返回bm为空

        newOpts.inJustDecodeBounds = false;
        // Scales against a 480x800 box using only the longer side. A 1920x1080 image gives be =
        // 1920/480 = 4. A square image matches neither branch and keeps be = 1.
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 800f;//这里设置高度为800f
        float ww = 480f;//这里设置宽度为480f
        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;//be=1表示不缩放
        if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        if(be<=0)
            be=1;
        newOpts.inSampleSize = be;//设置缩放比例
        //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        bitmap = BitmapFactory.decodeFile(srcPath,newOpts);
        // The compressImage step recycles the bitmap decoded here, so only the returned bitmap is
        // usable.
        return compressImage(bitmap);//压缩好比例大小后再进行质量压缩
    }

    /**
     * Re-encodes as JPEG, lowering quality in steps of 10 until the result is at most 100 KB. The
     * size test uses integer division, so anything under 101 KB passes. The first pass in the loop
     * repeats quality 100, and the next ones use 90, 80 and so on. The input bitmap is recycled
     * before returning, so the caller must not use it afterwards.
     */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        while ( baos.toByteArray().length / 1024>100) {  //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片

        if (!image.isRecycled()) {
            image.recycle();
        }
        return bitmap;
    }

    @Override
    public void onResume() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onDestory() {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
