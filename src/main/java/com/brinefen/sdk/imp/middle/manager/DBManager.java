/*
 * Wraps one writable SQLiteDatabase, opened from DBHelper at construction and shared by every
 * method until close(). querySQLite returns rows as name-to-text maps, queryAll builds Message
 * objects from message1 columns, and updateSQLite runs a statement with execSQL. Each read closes
 * its cursor through try-with-resources. Every exception is caught and logged, so after close() or
 * on bad SQL a query returns what it had read and an update returns false.
 */
package com.brinefen.sdk.imp.middle.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brinefen.sdk.imp.middle.common.DBHelper;
import com.brinefen.sdk.imp.middle.data.Message;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * SQL access to chat.db through DBHelper. A statement that fails is logged: a query then gives
 * the rows read so far, an update gives false.
 */
public class DBManager {
    private static final String LOG_TAG = "DBManager";
    private final DBHelper helper;
    private final SQLiteDatabase db;

    public DBManager(Context context) {
        helper = new DBHelper(context);
        db = helper.getWritableDatabase();
    }

    public void createMessage() {
        helper.createMessage(db);
    }

    /**
     * Each row as column name to text; a NULL column reads as "".
     */
    public ArrayList<HashMap<String, String>> querySQLite(String sql, String[] args) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                HashMap<String, String> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // getString gives each column as text. When two columns share a name, the
                    // later one overwrites the earlier in the map.
                    String value = cursor.isNull(i) ? "" : cursor.getString(i);
                    row.put(cursor.getColumnName(i), value);
                }
                rows.add(row);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "query failed: " + sql, e);
        }
        return rows;
    }

    /**
     * Runs one statement with its values bound in order; true when it ran.
     */
    public boolean updateSQLite(String sql, Object[] args) {
        // Values bind to the ? placeholders in order, so args must match their count; a SELECT
        // does not belong here.
        try {
            db.execSQL(sql, args);
            return true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "update failed: " + sql, e);
            return false;
        }
    }

    /**
     * The message1 rows that the query selects, in table order.
     */
    public ArrayList<Message> queryAll(String sql, String[] args) {
        ArrayList<Message> messages = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                // getColumnIndexOrThrow throws when the query leaves out any of these columns. The
                // catch then ends the loop and returns the messages built so far, so queries must
                // select every message1 column used here.
                Message message = new Message(c.getString(c.getColumnIndexOrThrow("content")),
                        c.getInt(c.getColumnIndexOrThrow("type")), c.getInt(c.getColumnIndexOrThrow("msg_type")),
                        c.getLong(c.getColumnIndexOrThrow("sender_id")), c.getLong(c.getColumnIndexOrThrow("receiver_id")),
                        c.getLong(c.getColumnIndexOrThrow("create_time")));
                // Replaces the id the Message constructor just drew, so the message keeps its
                // stored id.
                message.setId(c.getLong(c.getColumnIndexOrThrow("id")));
                message.setContentId(c.getLong(c.getColumnIndexOrThrow("content_id")));
                message.setData(c.getBlob(c.getColumnIndexOrThrow("data")));
                message.setPath(c.getString(c.getColumnIndexOrThrow("path")));
                message.setFlag(c.getInt(c.getColumnIndexOrThrow("flag")));
                message.setMsgId(c.getLong(c.getColumnIndexOrThrow("msg_id")));
                message.setUploaded(c.getInt(c.getColumnIndexOrThrow("uploaded")));
                messages.add(message);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "query failed: " + sql, e);
        }
        return messages;
    }

    public void close() {
        db.close();
    }
}
