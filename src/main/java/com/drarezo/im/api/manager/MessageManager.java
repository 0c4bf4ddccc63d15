package com.drarezo.im.api.manager;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMRawColumn;
import com.drarezo.im.api.model.TeamInfo;

import java.util.List;

/** The user's stored messages. */
public interface MessageManager {

    static MessageManager get() {
        return MIMClient.getManager(MessageManager.class);
    }

    /** A raw SQL query on the local store; values are given as ? arguments. */
    List<IMRawColumn> query(String sql, String... args);

    /** The stored message, or null. */
    IMMessage queryById(int id);

    /** Fills the message from a row of the message table; returns it. */
    IMMessage parse(IMRawColumn column, IMMessage message);

    /** Stores the first notice of a team the user created, so that its session is listed; returns it. */
    IMMessage createTeamMsg(TeamInfo team);

    /** Stores the message (new, or changed); its session takes it as its last message. */
    void createOrUpdate(IMMessage message);

    /** How many messages the user keeps as to-dos, in the sessions of the aid type (0: the main list). */
    int getTodoMsgCount(int aidType);

    /** How many messages mention the user, read or not, in the sessions of the aid type. */
    int queryAtMsgCount(boolean read, int aidType);

    /** Takes the mentions off all messages and sessions. */
    void clearAt();

    /**
     * Who has read the user's stored message: asked of the IM server and kept with the message
     * (blocks), or, when the server cannot answer, those kept from its read receipts.
     */
    List<String> getReaders(String mid);
}
