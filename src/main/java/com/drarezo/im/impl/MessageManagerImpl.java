/*
 * Stores messages in the local ORMLite table and keeps their sessions in step: each createOrUpdate
 * of a message with a sid is passed to SessionManagerImpl.onMessage. Messages enter through
 * receive, fed by the message push and by sync. sync asks for everything newer than the newest
 * stored server message, and a mid already stored is dropped, so repeats change nothing. Other
 * pushes recall messages, add readers, mark messages read or set to-dos; session counts are
 * recounted and MessageListeners are told on the main thread.
 */
package com.drarezo.im.impl;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.exception.ImException;
import com.drarezo.im.api.listener.MessageListener;
import com.drarezo.im.api.listener.TeamNoticeListener;
import com.drarezo.im.api.manager.MessageManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMRawColumn;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.core.ImConnect;
import com.drarezo.im.database.ImSQLiteOpenHelper;
import com.drarezo.im.utils.ImLogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.stmt.SelectArg;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Messages: the local store, filled from the IM server's answers and pushes. */
public class MessageManagerImpl implements MessageManager {

    private static final Gson GSON = new Gson();
    private static final String AID_JOIN = " FROM message m JOIN Session s ON m.sid = s.sid WHERE s.aid_type = ? AND ";

    private final SessionManagerImpl sessions;

    public MessageManagerImpl(SessionManagerImpl sessions) {
        this.sessions = sessions;
    }

    static RuntimeExceptionDao<IMMessage, Integer> messages() {
        return ImSQLiteOpenHelper.dao(IMMessage.class);
    }

    @Override
    public List<IMRawColumn> query(String sql, String... args) {
        List<IMRawColumn> rows = new ArrayList<>();
        // try-with-resources closes the raw results; each row is paired with the column names, and
        // an empty result gives an empty list.
        try (GenericRawResults<String[]> results = messages().queryRaw(sql, args)) {
            String[] columns = results.getColumnNames();
            for (String[] row : results) {
                rows.add(new IMRawColumn(columns, row));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    @Override
    public IMMessage queryById(int id) {
        return messages().queryForId(id);
    }

    @Override
    public IMMessage parse(IMRawColumn column, IMMessage message) {
        try {
            // Each mapped field whose column appears in the row with a non-null value is converted
            // from text to the field's Java type and assigned. Columns that are missing or null
            // leave that field of the given message as it was.
            BaseDaoImpl<IMMessage, Integer> dao = ImSQLiteOpenHelper.getHelper().getDao(IMMessage.class);
            for (FieldType field : dao.getTableInfo().getFieldTypes()) {
                String value = column.values().get(field.getColumnName());
                if (value != null) {
                    field.assignField(message, field.convertStringToJavaField(value, 0), false, null);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return message;
    }

    @Override
    public IMMessage createTeamMsg(TeamInfo team) {
        // A local team-created notice sent as this user and stored as SUCCESS. It has no mid, so
        // sync's MAX(timestamp) ignores it.
        IMMessage message = new IMMessage(team.getTeam_id(), MessageType.MESSAGE_NOTIFICATION,
                MessageType.SubType.MESSAGE_NOTIFICATION_TEAM_CREATED, team.getName());
        ChatManagerImpl.fromMe(message);
        message.setMsgDeliveryState(IMMessage.DeliveryState.SUCCESS.state);
        createOrUpdate(message);
        return message;
    }

    @Override
    public void createOrUpdate(IMMessage message) {
        messages().createOrUpdate(message);
        // a file's stand-in message (no sid) belongs to no session
        if (message.getSid() != null) {
            sessions.onMessage(message);
        }
    }

    @Override
    public int getTodoMsgCount(int aidType) {
        // queryRawValue returns a long, which is narrowed to int.
        return (int) messages().queryRawValue("SELECT COUNT(*)" + AID_JOIN + "m.todo = 1", String.valueOf(aidType));
    }

    @Override
    public int queryAtMsgCount(boolean read, int aidType) {
        // read true counts mentions already read; false counts unread mentions.
        return (int) messages().queryRawValue("SELECT COUNT(*)" + AID_JOIN + "m.atMe = 1 AND m.hasRead = ?",
                String.valueOf(aidType), read ? "1" : "0");
    }

    @Override
    public void clearAt() {
        // Clears the mention flags in every message and every session at once, not per session,
        // and then tells session listeners.
        messages().executeRawNoArgs("UPDATE message SET atMe = 0");
        messages().executeRawNoArgs("UPDATE Session SET hasAt = 0");
        sessions.notifyChanged();
    }

    @Override
    public List<String> getReaders(String mid) {
        IMMessage message = byMid(mid);
        JsonObject args = new JsonObject();
        args.addProperty("mid", mid);
        try {
            // On success the server's reader list is stored on the message. On ImException it is
            // only logged, and the stored list is returned as it was.
            message.setReaders(Arrays.asList(GSON.fromJson(ImConnect.getInstance().request("readers", args), String[].class)));
            messages().update(message);
        } catch (ImException e) {
            ImLogUtil.e(e);
        }
        return message.getReaders();
    }

    /** The stored message of the server id, or null. */
    static IMMessage byMid(String mid) {
        List<IMMessage> found = messages().queryForEq("mid", new SelectArg(mid));
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * A message from the server (pushed, or fetched after a login), as it is for this user: stored
     * unless the store has it; service number pushes go to MessageListener.serviceNo instead (the
     * app keeps them).
     */
    synchronized void receive(JsonObject json) {
        IMMessage message = GSON.fromJson(json, IMMessage.class);
        // A mid already stored is skipped, so a message delivered by both the push and sync is
        // stored once.
        if (byMid(message.getMid()) != null) {
            return;
        }
        // Service-number messages are never stored or given a session; they only go to listeners.
        if (message.getType() == MessageType.MESSAGE_SERVICE_NO.getTypeValue()) {
            Listeners.post(MessageListener.class, listener -> listener.serviceNo(message));
            return;
        }
        String me = MIMClient.getUsername();
        boolean mine = me.equals(message.getFId());
        JsonArray at = json.has("at") ? json.getAsJsonArray("at") : new JsonArray();
        // Read if this user sent it or the server says read, so the push must carry "read".
        // Mentions count only on others' messages naming this user or "all": ["all"] from another
        // user sets atMe, while the same from this user does not.
        message.setRead(mine || json.get("read").getAsBoolean());
        message.setAtMe(!mine && (at.contains(GSON.toJsonTree(me)) || at.contains(GSON.toJsonTree("all"))));
        message.setMsgDeliveryState(IMMessage.DeliveryState.SUCCESS.state);
        // Stored first so the session's counts include the message before listeners hear of it.
        createOrUpdate(message);
        Listeners.post(MessageListener.class, listener -> listener.receive(message));
        if (message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_TEAM_BULLETIN) {
            Listeners.post(TeamNoticeListener.class, listener -> listener.onResult(message));
        }
    }

    /** Fetches the messages that came while the user was away, after the newest stored one. */
    public void sync() {
        JsonObject args = new JsonObject();
        // since is the newest timestamp among messages that have a server mid, or 0 when there are
        // none; local-only messages without a mid are left out.
        args.addProperty("since", messages().queryRawValue("SELECT IFNULL(MAX(timestamp), 0) FROM message WHERE mid IS NOT NULL"));
        for (JsonElement message : ImConnect.getInstance().request("messages", args).getAsJsonArray()) {
            receive(message.getAsJsonObject());
        }
    }

    /** A message was recalled: it becomes a notice naming who recalled it, read and without mention. */
    void recall(IMMessage message, String name, int subType) {
        // The recalled message is converted in place into a notice whose body is the recaller's
        // name.
        message.setType(MessageType.MESSAGE_NOTIFICATION, MessageType.SubType.of(subType));
        message.setBody(name);
        message.setRead(true);
        message.setAtMe(false);
        messages().update(message);
        // The read and mention flags changed, so the session's unread and mention counts are
        // computed again.
        sessions.recount(Collections.singleton(message.getSid()));
        Listeners.post(MessageListener.class, listener -> listener.recall(Collections.singletonList(message)));
    }

    /** Pushes of messages changed on the server: recalled, read, kept as to-dos. */
    public void onPush(String op, JsonObject push) {
        if ("message".equals(op)) {
            receive(push.getAsJsonObject("msg"));
            return;
        }
        if ("recall".equals(op)) {
            IMMessage message = byMid(push.get("mid").getAsString());
            if (message != null) {
                recall(message, push.get("name").getAsString(), push.get("subtype").getAsInt());
            }
            return;
        }
        // read and to-do pushes carry a list of mids. Mids not in the store are skipped locally,
        // though listeners still receive every mid.
        String[] mids = GSON.fromJson(push.get("mids"), String[].class);
        List<IMMessage> changed = new ArrayList<>();
        for (String mid : mids) {
            IMMessage message = byMid(mid);
            if (message != null) {
                changed.add(message);
            }
        }
        if ("read".equals(op)) {
            // the user read them on another client; else: the receipt of another who read the user's messages
            String account = push.get("account").getAsString();
            if (MIMClient.getUsername().equals(account)) {
                markRead(changed);
            } else {
                for (IMMessage message : changed) {
                    List<String> readers = message.getReaders();
                    // The reader list is taken, extended with the account and set back before the
                    // update stores it.
                    readers.add(account);
                    message.setReaders(readers);
                    messages().update(message);
                }
            }
            Listeners.post(MessageListener.class, listener -> listener.hasRead(mids));
        } else {
            boolean todo = push.get("todo").getAsBoolean();
            for (IMMessage message : changed) {
                message.setTodo(todo);
                messages().update(message);
            }
            // The notice has an empty sid and the raw push JSON as its body; it is handed to
            // listeners and never stored.
            IMMessage notice = new IMMessage("", MessageType.MESSAGE_NOTIFICATION,
                    MessageType.SubType.MESSAGE_NOTIFICATION_TODO, push.toString());
            Listeners.post(MessageListener.class, listener -> listener.onReceiveTodoMsgNotice(notice, changed));
        }
    }

    /** Marks the messages read and counts their sessions' unread messages again. */
    void markRead(List<IMMessage> read) {
        // A LinkedHashSet recounts each session once, in first-seen order: messages of sessions a,
        // a, b recount a, then b.
        Set<String> sids = new LinkedHashSet<>();
        for (IMMessage message : read) {
            message.setRead(true);
            messages().update(message);
            sids.add(message.getSid());
        }
        sessions.recount(sids);
    }
}
