/*
 * Holds one chat message: its local id, server ids, text or picture payload and upload state. The
 * constructor fixes content, direction, kind, parties and time, which have no setters, and draws a
 * fresh local id from SQLFunction.getMessageId(). DBManager.queryAll then overwrites that id with
 * the stored one. The other fields start at null or zero and are filled through setters.
 */
package com.brinefen.sdk.imp.middle.data;

import com.brinefen.sdk.imp.middle.common.SQLFunction;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One chat message, a row of message1. type is SEND or RECEIVE, msgType TEXT, PIC or END;
 * createTime is in seconds. A new message takes its local id from SQLFunction.getMessageId().
 */
public class Message {
    private long id;
    private long contentId;
    private String content;
    private byte[] data;
    private String path;
    private int type;
    private int msgType;
    private long senderId;
    private long receiverId;
    private long createTime;
    private int flag;
    private long msgId;
    private int uploaded;

    public Message(String content, int type, int msgType, long senderId, long receiverId, long createTime) {
        // Runs on every construction, including rows read back from the database.
        this.id = SQLFunction.getMessageId();
        this.content = content;
        this.type = type;
        this.msgType = msgType;
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.createTime = createTime;
    }

    /** The create time as shown in the chat list, e.g. "2024-05-01 12:30". */
    public String getFormatCreateTime() {
        // createTime is in seconds and Date wants milliseconds, so 90 becomes 90000 before
        // formatting in the default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(createTime * 1000));
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public long getContentId() { return contentId; }
    public void setContentId(long contentId) { this.contentId = contentId; }
    public String getContent() { return content; }
    public byte[] getData() { return data; }
    public void setData(byte[] data) { this.data = data; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public int getType() { return type; }
    public int getMsgType() { return msgType; }
    public long getSenderId() { return senderId; }
    public long getReceiverId() { return receiverId; }
    public long getCreateTime() { return createTime; }
    public int getFlag() { return flag; }
    public void setFlag(int flag) { this.flag = flag; }
    public long getMsgId() { return msgId; }
    public void setMsgId(long msgId) { this.msgId = msgId; }
    public int getUploaded() { return uploaded; }
    public void setUploaded(int uploaded) { this.uploaded = uploaded; }
}
