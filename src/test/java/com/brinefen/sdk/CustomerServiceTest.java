/*
 * Robolectric tests of the customer-service screens: the contact form (function code 4), the
 * conversation (5) and the picture pop-up (6). Gallery is a content provider registered under the
 * test authority, so a picture Uri from picture() resolves to the PNG it wrote; pick() answers a
 * screen's gallery request with such a Uri. Tests read the SDK's message1 SQLite table back to see
 * what was stored and uploaded, and server's log to see which requests went out. They cover form
 * checks, opening the conversation, picture uploads on the chat timer, support replies, closed
 * conversations, and the chat timer thread ending with its screen.
 */
package com.brinefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinefen.fossilunitysdk.CallMethod;
import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.manager.DBManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CustomerServiceTest extends SdkTestBase {

    /** The gallery: a picked picture's Uri gives its file path and bytes. */
    public static class Gallery extends ContentProvider {
        public boolean onCreate() { return true; }

        /**
         * Answers any query with one row whose DATA column holds the Uri's path. Code that reads
         * the file path from the media column therefore gets the PNG file.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        /**
         * Opens the file at the Uri's path read-only, whatever mode is asked for.
         */
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        public String getType(Uri uri) { return "image/png"; }
        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows.
         */
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Writes a 300×200 PNG filled with one colour into the cache dir. It returns the test
     * authority's content Uri followed by the file's absolute path, so Gallery maps the Uri back
     * to that file.
     */
    private Uri picture(String name, int color) throws Exception {
        File file = new File(game.getCacheDir(), name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.parse("content://com.brinefen.test.gallery" + file.getAbsolutePath());
    }

    private static <T extends View> T view(Activity a, String id) {
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    private ContainerActivity open(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
    }

    private void pick(Activity screen, Uri uri) {
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The screen must ask for a picture from the external image collection. The answer carries
        // the picture's Uri as its data.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, request.getData());
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private List<HashMap<String, String>> messages() {
        // Rows of message1 in insertion order. Values come back as strings, so msg_type and
        // uploaded are compared with "1" and "0".
        return new DBManager(game).querySQLite("select content, content_id, msg_type, uploaded from message1 order by id", null);
    }

    private void send(ContainerActivity contact, String content, String name, String mail, String toast) throws Exception {
        ((TextView) view(contact, "edit_content")).setText(content);
        ((TextView) view(contact, "edit_name")).setText(name);
        ((TextView) view(contact, "edit_mail")).setText(mail);
        view(contact, "btn_send").performClick();
        // A null toast skips the check, for sends expected to pass validation.
        if (toast != null) {
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
    }

    /** From the contact form to the conversation: a question with a picture, then a chat line. */
    @Test
    public void contactFormOpensTheConversation() throws Exception {
        // Registered before login so that picked Uris resolve through Gallery.
        Robolectric.setupContentProvider(Gallery.class, "com.brinefen.test.gallery");
        initAndLogin();
        CallMethod.YoFiSDKShowContact();
        waitFor("contact form", () -> shadowOf(game).peekNextStartedActivity() != null);
        ContainerActivity contact = open(game);
        assertEquals(4, contact.getFunctionCode());

        view(contact, "typeButton").performClick();
        // Item 3 of the type list shows "Type: Payment". The personal-data request is then
        // expected to carry problemType=4.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("Type: Payment", ((TextView) view(contact, "typeButton")).getText().toString());

        // Picking picture 1 reveals add slot 2 and remove button 1. Removing picture 1 after
        // adding picture 2 leaves one picture, so remove 2 is hidden and add 2 is shown again.
        view(contact, "btn_add_1").performClick();
        pick(contact, picture("red", Color.RED));
        assertEquals(View.VISIBLE, view(contact, "btn_add_2").getVisibility());
        assertEquals(View.VISIBLE, view(contact, "btn_remove_1").getVisibility());
        view(contact, "btn_add_2").performClick();
        pick(contact, picture("blue", Color.BLUE));
        view(contact, "btn_remove_1").performClick();
        assertEquals(View.GONE, view(contact, "btn_remove_2").getVisibility());
        assertEquals(View.VISIBLE, view(contact, "btn_add_2").getVisibility());

        shadowOf(contact).clearNextStartedActivities();
        send(contact, "My coins did not arrive", "Ann", "ann@example.com", null);
        waitFor("conversation", () -> shadowOf(contact).peekNextStartedActivity() != null);
        assertTrue(received("playerCenter/message/personalData") && server.received.stream().anyMatch(l -> l.contains("problemType=4")));
        List<HashMap<String, String>> stored = messages();
        // The send stores two rows sharing one content_id: first the remaining picture (msg_type
        // 1), then the text.
        assertEquals(2, stored.size());
        assertEquals("1", stored.get(0).get("msg_type"));
        assertEquals("My coins did not arrive", stored.get(1).get("content"));
        assertEquals(stored.get(0).get("content_id"), stored.get(1).get("content_id"));

        // Thread snapshot taken before the chat opens, used at the end to check that its timer
        // does not outlive it.
        Set<Thread> timers = liveTimers();
        ActivityController<ContainerActivity> chatScreen = Robolectric.buildActivity(ContainerActivity.class, shadowOf(contact).getNextStartedActivity()).setup();
        ContainerActivity chat = chatScreen.get();
        assertEquals(5, chat.getFunctionCode());
        ListView list = view(chat, "lv_chat");
        assertEquals(2, list.getAdapter().getCount());
        // The picture row turns uploaded=1 once its upload, a send request carrying data, has gone
        // out.
        waitFor("picture uploaded", () -> "1".equals(messages().get(0).get("uploaded")));
        assertTrue(server.received.stream().anyMatch(l -> l.startsWith("playerCenter/message/send") && l.contains("data=<")));

        ((TextView) view(chat, "edit_content")).setText("");
        // Empty text is refused with a toast before any request.
        view(chat, "btn_send").performClick();
        assertEquals("Please enter some text.", ShadowToast.getTextOfLatestToast());
        ((TextView) view(chat, "edit_content")).setText("Any news?");
        view(chat, "btn_send").performClick();
        waitFor("text sent", () -> received("playerCenter/message/send content=Any news?"));
        waitFor("list refreshed", () -> list.getAdapter().getCount() == 3);

        // Clicking item 0, the picture, opens the pop-up screen; any touch down finishes it.
        list.performItemClick(null, 0, 0);
        ContainerActivity pop = open(chat);
        assertEquals(6, pop.getFunctionCode());
        pop.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(pop.isFinishing());

        // A picture picked in the chat is stored at once as a fourth row, msg_type 1 and not yet
        // uploaded.
        view(chat, "btn_select").performClick();
        pick(chat, picture("green", Color.GREEN));
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("1", messages().get(3).get("msg_type"));
        assertEquals("0", messages().get(3).get("uploaded"));

        // a line sent while the picture waits: the picture still goes up once, at the next tick
        ((TextView) view(chat, "edit_content")).setText("Here it is.");
        view(chat, "btn_send").performClick();
        waitFor("list refreshed", () -> list.getAdapter().getCount() == 5);
        waitFor("picture uploaded", () -> "1".equals(messages().get(3).get("uploaded")));
        // Keeps settling for 12 seconds after the upload so later timer ticks can run. Picture
        // sends must still number two, one per picture, so no picture went up twice.
        long tickAfterNext = System.currentTimeMillis() + 12000;
        while (System.currentTimeMillis() < tickAfterNext) {
            settle();
        }
        assertEquals(2, server.received.stream().filter(l -> l.startsWith("playerCenter/message/send") && l.contains("data=<")).count());
        // Destroying the chat must stop its timer: every thread still alive afterwards was already
        // alive before the chat opened.
        chatScreen.destroy();
        waitFor("the chat's timer to end with it", () -> timers.containsAll(liveTimers()));
    }

    @Test
    public void formChecksStopTheSend() throws Exception {
        // Each send trips one check, in field order: blank text, 201 characters (limit 200), empty
        // name, 21-character name (limit 20), malformed email. An empty email passes, and no send
        // may reach the server.
        initAndLogin();
        CallMethod.YoFiSDKShowContact();
        waitFor("contact form", () -> shadowOf(game).peekNextStartedActivity() != null);
        ContainerActivity contact = open(game);
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 201; i++) {
            longText.append('x');
        }
        send(contact, " ", "Ann", "", "Please enter some text.");
        send(contact, longText.toString(), "Ann", "", "The text may have at most 200 characters.");
        send(contact, "Help", "", "", "Please enter your name.");
        send(contact, "Help", "abcdefghijklmnopqrstu", "", "The name may have at most 20 characters.");
        send(contact, "Help", "Ann", "ann@", "Please enter a correct email address.");
        settle();
        assertFalse(received("playerCenter/message/personalData"));
    }

    /** Support answers: the next login says so, and the conversation shows it; a closed one offers new feedback. */
    @Test
    public void supportReplyAndClosedConversation() throws Exception {
        // The conversation's uuid names it to the server, which here adds a support reply and then
        // closes it.
        initAndLogin();
        CallMethod.YoFiSDKShowContact();
        waitFor("contact form", () -> shadowOf(game).peekNextStartedActivity() != null);
        ContainerActivity contact = open(game);
        send(contact, "Where is my order?", "Ann", "", null);
        waitFor("conversation", () -> shadowOf(contact).peekNextStartedActivity() != null);
        server.reply(YoFiSdkImp.instance().getUuid(), "It is on its way.");
        server.close(YoFiSdkImp.instance().getUuid());

        boolean[] news = new boolean[1];
        // A fresh login reports the waiting reply through onHaveNewMessages.
        YoFiSDK.login(game, new OnLoginCallback() {
            public void onLoginSuccess(String result) { }
            public void onLoginFailed(int errorCode) { }
            public void onLogoutSuccess(String result) { }
            public void onHaveNewMessages() { news[0] = true; }
        });
        waitFor("new messages", () -> news[0]);

        shadowOf(game).clearNextStartedActivities();
        CallMethod.YoFiSDKShowContact();
        waitFor("conversation", () -> shadowOf(game).peekNextStartedActivity() != null);
        ContainerActivity chat = open(game);
        assertEquals(5, chat.getFunctionCode());
        ListView list = view(chat, "lv_chat");
        // Item 1 is the support reply, shown in the receive text view of its row.
        View reply = list.getAdapter().getView(1, null, list);
        TextView received = reply.findViewById(chat.getResources().getIdentifier("tv_receive", "id", chat.getPackageName()));
        assertEquals("It is on its way.", received.getText().toString());
        assertEquals(View.VISIBLE, received.getVisibility());
        // A closed conversation hides the send area. Its new-feedback button starts the contact
        // form (code 4) for a result.
        assertEquals(View.GONE, view(chat, "layout_send").getVisibility());
        view(chat, "btn_new_content").performClick();
        assertEquals(4, shadowOf(chat).getNextStartedActivityForResult().intent.getIntExtra("FUNCTION_CODE", 0));
    }
}
