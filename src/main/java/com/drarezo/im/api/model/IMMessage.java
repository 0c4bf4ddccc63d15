package com.drarezo.im.api.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A message as the local store keeps it (table "message"; the columns are those the app's own
 * queries name).
 */
@DatabaseTable(tableName = "message")
public class IMMessage implements Serializable {

    @DatabaseField(generatedId = true)
    private int id;
    /** The server's message id. */
    @DatabaseField(index = true)
    private String mid;
    /** The session the message belongs to. */
    @DatabaseField(index = true)
    private String sid;
    /** Sender's account and name. */
    @DatabaseField
    private String fId;
    @DatabaseField
    private String fName;
    @DatabaseField
    private String body;
    @DatabaseField
    private int type;
    @DatabaseField
    private int subtype;
    @DatabaseField
    private long timestamp;
    @DatabaseField
    private int msgDeliveryState;

    public int getId() {
        return id;
    }

    public String getMid() {
        return mid;
    }

    public String getFName() {
        return fName;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getMsgDeliveryState() {
        return msgDeliveryState;
    }

    public void setMsgDeliveryState(int msgDeliveryState) {
        this.msgDeliveryState = msgDeliveryState;
    }
}
