/*
 * Opens the local SQLite file chat.db at schema version 1. onCreate builds three tables: message1
 * for chat messages, content1 for content records keyed by uuid, and order_info for pending
 * orders. createMessage repeats the message1 DDL for an already open database. onUpgrade does
 * nothing, so a higher DATABASE_VERSION leaves existing files as they are, and onCreate runs only
 * when the file is new.
 */
package com.brinefen.sdk.imp.middle.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "chat.db";
    private static final int DATABASE_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建表
        Log.i("TAG:", "创建message数据库表！");
        // IF NOT EXISTS lets this DDL run again without error, which createMessage relies on. id
        // is an INTEGER PRIMARY KEY, so it is SQLite's rowid, and callers supply it explicitly.
        db.execSQL("CREATE TABLE IF NOT EXISTS message1(" +
                "id INTEGER PRIMARY KEY," +
                "uuid TEXT," +
                "content_id INTEGER," +
                "content TEXT," + "data BLOB,path TEXT,type INTEGER,msg_type INTEGER," +
                "sender_id INTEGER," +
                "receiver_id INTEGER," +
                "create_time INTEGER," +
                "flag INTEGER," +
                "msg_id INTEGER," +
                "uploaded INTEGER" +
                ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS content1(" +
                "id INTEGER PRIMARY KEY," +
                "uuid TEXT," +
                "flag INTEGER" +
                ")");
        // order_id is the primary key, so SQLite rejects a second row with the same order_id.
        db.execSQL("CREATE TABLE IF NOT EXISTS order_info(" +
                "order_id TEXT PRIMARY KEY," +
                "sku TEXT," +
                "pay_type TEXT," +
                "cp_order_id TEXT" +
                ")");
    }

    /**
     * Uses the same text as onCreate, so calling it on a database that already has message1
     * changes nothing.
     */
    public void createMessage(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS message1(" +
                "id INTEGER PRIMARY KEY," +
                "uuid TEXT," +
                "content_id INTEGER," +
                "content TEXT," + "data BLOB,path TEXT,type INTEGER,msg_type INTEGER," +
                "sender_id INTEGER," +
                "receiver_id INTEGER," +
                "create_time INTEGER," +
                "flag INTEGER," +
                "msg_id INTEGER," +
                "uploaded INTEGER" +
                ")");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
