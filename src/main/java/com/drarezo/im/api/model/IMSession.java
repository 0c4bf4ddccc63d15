package com.drarezo.im.api.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A session (chat) as the local store keeps it, in the table and columns SessionBase names: its
 * last message, unread count and state. SessionManager reads them; the SDK keeps them as messages
 * come and go.
 */
@DatabaseTable(tableName = SessionBase.TABLE_NAME)
public class IMSession implements SessionBase {

    @DatabaseField(columnName = COLUMN_SESSION_ID, generatedId = true)
    private int id;
    @DatabaseField(columnName = COLUMN_SESSION_SID, unique = true)
    private String sid;
    /** The store id of the session's last message. */
    @DatabaseField(columnName = COLUMN_SESSION_MSGID)
    private int msgId;
    @DatabaseField(columnName = COLUMN_SESSION_ICON)
    private String icon;
    @DatabaseField(columnName = COLUMN_SESSION_NAME)
    private String name;
    @DatabaseField(columnName = COLUMN_SESSION_SUBTITLE)
    private String subTitle;
    /** The last message's time, in seconds. */
    @DatabaseField(columnName = COLUMN_SESSION_LAST)
    private long last;
    @DatabaseField(columnName = COLUMN_SESSION_DRAFT)
    private String draft;
    /** A SidType name. */
    @DatabaseField(columnName = COLUMN_SESSION_SIDTYPE)
    private String sidType;
    @DatabaseField(columnName = COLUMN_SESSION_SERVICE_NO)
    private int serviceNo;
    @DatabaseField(columnName = COLUMN_SESSION_GROUP_ID)
    private String groupId;
    /** Whom the session is with: the other user, or the team. */
    @DatabaseField(columnName = COLUMN_SESSION_UID)
    private String uid;
    @DatabaseField(columnName = COLUMN_UNREAD)
    private int unread;
    @DatabaseField(columnName = COLUMN_HAS_AT)
    private int hasAt;
    @DatabaseField(columnName = COLUMN_IS_TOP)
    private int isTop;
    @DatabaseField(columnName = COLUMN_MUTE)
    private int mute;
    @DatabaseField(columnName = COLUMN_SESSION_FLAGS)
    private int flags;
    @DatabaseField(columnName = COLUMN_SESSION_SHOWN, defaultValue = "1")
    private int isShown = 1;
    @DatabaseField(columnName = COLUMN_SESSION_EXTRA)
    private String extra;
    @DatabaseField(columnName = COLUMN_SESSION_EXTRA_DRAFTS)
    private String extraDrafts;
    @DatabaseField(columnName = COLUMN_SESSION_EXTRA_MESSAGE)
    private String extraMessage;
    @DatabaseField(columnName = COLUMN_SESSION_MSG_SEND_STATE)
    private int msgSendState;
    @DatabaseField(columnName = COLUMN_SESSION_EXTRA_AID_UNREAD_LIST)
    private String extraAidUnreadList;
    @DatabaseField(columnName = COLUMN_WEIGHT)
    private int weight;
    /** 0: the main list; 1: the group aid; 2: the service number aid. */
    @DatabaseField(columnName = COLUMN_AID_TYPE)
    private int aidType;

    IMSession() {
    }

    public IMSession(String sid) {
        this.sid = sid;
    }

    public String getSid() {
        return sid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSidType() {
        return sidType;
    }

    public void setSidType(String sidType) {
        this.sidType = sidType;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public void setHasAt(boolean hasAt) {
        this.hasAt = hasAt ? 1 : 0;
    }

    public boolean isMute() {
        return mute == 1;
    }

    /** Takes the message as the session's last one, unless the session has a newer one. */
    public void setLast(IMMessage message) {
        if (message.getTimestamp() >= last) {
            msgId = message.getId();
            last = message.getTimestamp();
            isShown = 1;
        }
    }
}
