package com.drarezo.im.api.model;

import android.text.TextUtils;

import com.drarezo.im.api.type.MessageType;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * A message as the local store keeps it (table "message"; the columns are those the app's own
 * queries name). The body's form depends on the sub type (see MessageType.SubType); the element
 * getters read it. Two messages are equal when they are the same stored row (or, not stored yet,
 * have the same server id).
 */
@DatabaseTable(tableName = "message")
public class IMMessage implements Serializable {

    private static final Gson GSON = new Gson();

    /** Where the message is on its way; FAILED (3) messages never reached the server. */
    public enum DeliveryState {
        SENDING(0),
        SUCCESS(1),
        FILE_DOWNLOADING(2),
        FAILED(3);

        public final int state;

        DeliveryState(int state) {
            this.state = state;
        }
    }

    /** One part of a rich text message: a "text" with its text, or an "image" file. */
    public static class ElementRichText implements Serializable {
        public String type;
        public String text;
        public String taskId;
        public String fileKey;
        public long fSize;
        public String bucketId;
        @SerializedName("fname")
        public String fName;

        /** The part as JSON (the image's name under "fname"). */
        @Override
        public String toString() {
            return GSON.toJson(this);
        }
    }

    /** A shared link. */
    public static class ElementShareInfo implements Serializable {
        public String title;
        public String content;
        public String url;
        public String icon;
    }

    public static class ElementLocation implements Serializable {
        public double latitude;
        public double longitude;
        public String desc;
    }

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
    /** The server's time of the message, in seconds. */
    @DatabaseField
    private long timestamp;
    @DatabaseField
    private int msgDeliveryState;
    /** 0 hides the message in the chat. */
    @DatabaseField(defaultValue = "1")
    private int visible = 1;
    /** 1: deleted by the user. */
    @DatabaseField(defaultValue = "0")
    private int msgIsDeleted;
    /** 1: the message mentions (@) the user. */
    @DatabaseField(defaultValue = "0")
    private int atMe;
    /** 1: the user has read it (own messages are read). */
    @DatabaseField(defaultValue = "0")
    private int hasRead;
    /** 1: the user keeps it as a to-do ("handle later"). */
    @DatabaseField(defaultValue = "0")
    private int todo;
    /** Of the user's own message: the accounts that have read it, joined by ",". */
    @DatabaseField
    private String readers;

    public IMMessage() {
    }

    /** A new message to send to the session. */
    public IMMessage(String sid, MessageType type, MessageType.SubType subType, String body) {
        this.sid = sid;
        this.type = type.getTypeValue();
        this.subtype = subType.getValue();
        this.body = body;
    }

    public int getId() {
        return id;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getSid() {
        return sid;
    }

    public String getFId() {
        return fId;
    }

    public void setFId(String fId) {
        this.fId = fId;
    }

    public String getFName() {
        return fName;
    }

    public void setFName(String fName) {
        this.fName = fName;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subtype;
    }

    /** Turns the message into another kind (a recalled message becomes a notice). */
    public void setType(MessageType type, MessageType.SubType subType) {
        this.type = type.getTypeValue();
        this.subtype = subType.getValue();
    }

    /** The sub type, or null for one this client does not know. */
    public MessageType.SubType getMessageSubType() {
        return MessageType.SubType.of(subtype);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getMillisTimestamp() {
        return timestamp * 1000;
    }

    public int getMsgDeliveryState() {
        return msgDeliveryState;
    }

    public void setMsgDeliveryState(int msgDeliveryState) {
        this.msgDeliveryState = msgDeliveryState;
    }

    public void setAtMe(boolean atMe) {
        this.atMe = atMe ? 1 : 0;
    }

    /** Whether the message mentions the user. */
    public boolean isAtMe() {
        return atMe == 1;
    }

    public boolean isRead() {
        return hasRead == 1;
    }

    public void setRead(boolean read) {
        hasRead = read ? 1 : 0;
    }

    public void setTodo(boolean todo) {
        this.todo = todo ? 1 : 0;
    }

    public List<String> getReaders() {
        return readers == null || readers.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(readers.split(",")));
    }

    public void setReaders(Collection<String> accounts) {
        readers = TextUtils.join(",", new LinkedHashSet<>(accounts));
    }

    /** The parts of a rich text message. */
    public List<ElementRichText> getElementContents() {
        return GSON.fromJson(body, new TypeToken<List<ElementRichText>>() {
        }.getType());
    }

    public ElementShareInfo getElementShareInfo() {
        return GSON.fromJson(body, ElementShareInfo.class);
    }

    public ElementLocation getElementLocation() {
        return GSON.fromJson(body, ElementLocation.class);
    }

    /** The messages a merge message carries. */
    public List<IMMessage> getElementMergeMsg() {
        return GSON.fromJson(body, new TypeToken<List<IMMessage>>() {
        }.getType());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IMMessage)) {
            return false;
        }
        IMMessage other = (IMMessage) o;
        if (id != 0 || other.id != 0) {
            return id == other.id;
        }
        return mid != null && mid.equals(other.mid);
    }

    @Override
    public int hashCode() {
        return id != 0 ? id : (mid == null ? 0 : mid.hashCode());
    }
}
