/*
 * Static access layer over chat.db that keeps some of its results in static fields. initTable runs
 * once at startup and seeds MESSAGE_ID, content and MAX_MSG_ID. It also pushes every stored order
 * back into YoFiSdkImp. Each other method opens a fresh DBManager, runs one statement and closes
 * it again. getMessageId only counts up from the seeded MESSAGE_ID, so without initTable first,
 * new ids restart at 1 and can clash with existing message1 keys.
 */
package com.brinefen.sdk.imp.middle.common;

import android.content.Context;
import android.util.Log;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.data.Content;
import com.brinefen.sdk.imp.middle.data.Message;
import com.brinefen.sdk.imp.middle.data.Order;
import com.brinefen.sdk.imp.middle.manager.DBManager;

import java.util.ArrayList;
import java.util.HashMap;

public class SQLFunction {

    /**
     * Replaced by a new helper in every method that opens it, so it holds whichever helper was
     * created last.
     */
    static DBHelper helper = null;
    /**
     * Newest content1 row for the current uuid; it is set only by initTable and stays null when no
     * row exists.
     */
    public static Content content = null;
    /**
     * Highest message1 id known in memory, across all uuids.
     */
    public static long MESSAGE_ID = 0L;
    /**
     * Largest msg_id among the current uuid's messages, reloaded by getMaxMsgId.
     */
    public static long MAX_MSG_ID = 0L;

    /**
     * Opening through DBHelper first runs onCreate on a new file, so the tables exist before the
     * queries below.
     */
    public static void initTable(Context mContext) {
        helper = new DBHelper(mContext);
        helper.getReadableDatabase();
        DBManager db_manager = new DBManager(mContext);
        db_manager.createMessage();
        try {
            // Any exception in these steps, such as a parse failure, jumps to the empty catch and
            // skips every later step too; a bad max_id here leaves content, MAX_MSG_ID and the
            // orders unloaded.
            ArrayList<HashMap<String, String>> data = db_manager.querySQLite("select max(id) as max_id from message1", null);
            if (data.size() > 0) {
                String max_id = data.get(0).get("max_id");
                if (!"".equals(max_id))
                    MESSAGE_ID = Long.parseLong(max_id);
            }

            // Sorting by id descending with limit 1 takes the newest content row for this uuid.
            data = db_manager.querySQLite("select * from content1 where uuid = ? order by id desc limit 1", new String[]{YoFiSdkImp.instance().getUuid()});
            if (data.size() > 0) {
                HashMap<String, String> record = data.get(0);
                long id = Long.parseLong(record.get("id"));
                int flag = Integer.parseInt(record.get("flag"));
                content = new Content(id);
                content.setFlag(flag);
            }
            data = db_manager.querySQLite("select max(msg_id) as max_id from message1 where uuid = ?", new String[]{YoFiSdkImp.instance().getUuid()});
            if (data.size() > 0) {
                String max_id = data.get(0).get("max_id");
                if (!"".equals(max_id)) {
                    MAX_MSG_ID = Long.parseLong(max_id);
                }
            }

            // Every order_info row is re-added, with no uuid filter.
            data = db_manager.querySQLite("select * from order_info", null);
            if (data.size() > 0) {
                for (HashMap<String, String> item : data) {
                    String order_id = item.get("order_id");
                    String sku = item.get("sku");
                    String pay_type = item.get("pay_type");
                    String cp_order_id = item.get("cp_order_id");
                    Order order = new Order(order_id, sku, pay_type, cp_order_id);
                    YoFiSdkImp.instance().addOrder(order);
                }
            }
        } catch (Exception ex) {
        }

        // These run after the try/catch, so the connections are closed even when loading failed.
        db_manager.close();
        helper.close();
    }
    public static void insert(Context mContext, Object[] obj) {
        Log.i("TAG:", "插入数据到数据库表：message:" + obj.toString());
        DBManager db_manager = new DBManager(mContext);
        helper = new DBHelper(mContext);
        helper.getWritableDatabase();
        // obj must hold 14 values in this column order, from id through uploaded; an id taken from
        // getMessageId follows the current highest id.
        db_manager.updateSQLite("insert into message1 (id, uuid, content_id, content, " + " data, path, type, msg_type, sender_id, receiver_id, create_time, flag, msg_id, uploaded) values " + "(?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", obj);
        db_manager.close();
        helper.close();
    }

    public static ArrayList<Message> query(Context mContext, String uuid) {
        DBManager db_manager = new DBManager(mContext);
        // There is no ORDER BY, so SQL does not fix the order of the rows.
        ArrayList<Message> messages = db_manager.queryAll("select * from message1 where uuid = ?", new String[]{uuid});
        db_manager.close();
        return messages;
    }

    public static void update(Context mContext, Object[] obj) {
        helper = new DBHelper(mContext);
        helper.getReadableDatabase();
        DBManager db_manager = new DBManager(mContext);
        // obj order: content_id, flag, uploaded, then the message id.
        db_manager.updateSQLite("update message1 set content_id=?, flag=?, uploaded=? where id=?", obj);
        db_manager.close();
        helper.close();
    }

    public static void updateCreateTime(Context mContext, Object[] obj) {
        helper = new DBHelper(mContext);
        helper.getReadableDatabase();
        DBManager db_manager = new DBManager(mContext);
        // obj order: create_time, then the message id.
        db_manager.updateSQLite("update message1 set create_time=? where id=?", obj);
        db_manager.close();
        helper.close();
    }

    public static void getMaxMsgId(Context mContext) {
        // Reset before the query so an old value never survives. With no try here, a parse failure
        // reaches the caller and leaves MAX_MSG_ID at 0.
        MAX_MSG_ID = 0;
        DBManager db_manager = new DBManager(mContext);
        ArrayList<HashMap<String, String>> data = db_manager.querySQLite("select max(msg_id) as max_id from message1 where uuid = ?", new String[]{YoFiSdkImp.instance().getUuid()});
        if (data.size() > 0) {
            String max_id = data.get(0).get("max_id");
            if (!"".equals(max_id)) {
                MAX_MSG_ID = Long.parseLong(max_id);
            }
        }
        db_manager.close();
    }

    public static void insertContent(Context mContext, Object[] obj) {
        Log.i("TAG:", "插入数据到数据库表：content:" + obj.toString());
        DBManager db_manager = new DBManager(mContext);
        helper = new DBHelper(mContext);
        helper.getWritableDatabase();
        // The column list puts flag before uuid, so obj is id, flag, uuid, not the table order.
        db_manager.updateSQLite("insert into content1 (id, flag, uuid) values " + "(?, ?, ?)", obj);
        db_manager.close();
        helper.close();
    }

    public static void updateContent(Context mContext, Object[] obj) {
        helper = new DBHelper(mContext);
        helper.getReadableDatabase();
        DBManager db_manager = new DBManager(mContext);
        // obj order: flag, then the content id.
        db_manager.updateSQLite("update content1 set flag=? where id=?", obj);
        db_manager.close();
        helper.close();
    }

    public static Boolean insertOrder(Context mContext, Object[] obj) {
        Log.i("TAG:", "插入数据到数据库表：order_info:" + obj.toString());
        DBManager db_manager = new DBManager(mContext);
        helper = new DBHelper(mContext);
        helper.getWritableDatabase();
        // Returns whatever updateSQLite reports; a repeated order_id breaks the primary key.
        Boolean result = db_manager.updateSQLite("insert into order_info (order_id, sku, pay_type, cp_order_id) values " + "(?, ?, ?, ?)", obj);
        db_manager.close();
        helper.close();
        return result;
    }

    public static boolean deleteOrder(Context mContext, Object[] obj) {
        helper = new DBHelper(mContext);
        helper.getReadableDatabase();
        DBManager db_manager = new DBManager(mContext);
        // obj holds a single order_id.
        boolean result = db_manager.updateSQLite("delete from order_info where order_id=?", obj);
        db_manager.close();
        helper.close();
        return result;
    }

    /**
     * Increments before returning: if MESSAGE_ID is 41, this call returns 42 and the next returns
     * 43.
     */
    public static long getMessageId() {
        MESSAGE_ID++;
        return MESSAGE_ID;
    }

    /**
     * Returns the largest existing content1 id for the current uuid, with no increment; with rows
     * 3 and 7 it returns 7. It returns 0 when no value parses or any exception is thrown.
     */
    public static long getContentId(Context mContext) {
        DBManager db_manager = new DBManager(mContext);
        long id = 0L;
        try {
            ArrayList<HashMap<String, String>> ids = db_manager.querySQLite("select max(id) as max_id from content1 where uuid = ?", new String[]{YoFiSdkImp.instance().getUuid()});
            if (ids.size() > 0) {
                String str = ids.get(0).get("max_id");
                if (!"".equals(str)) {
                    id = Long.parseLong(str);
                }
            }
        } catch (Exception e) {
        }
        db_manager.close();
        return id;
    }
}
