package com.drarezo.im.impl;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.SessionListener;
import com.drarezo.im.api.manager.GroupManager;
import com.drarezo.im.api.manager.SessionManager;
import com.drarezo.im.api.manager.SidManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.model.SessionBase;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.type.SidType;
import com.drarezo.im.database.ImSQLiteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;

import kotlin.jvm.functions.Function1;

/** Sessions: each message's session is created with it and keeps its last message, unread and mentions. */
public class SessionManagerImpl implements SessionManager {

    private static RuntimeExceptionDao<IMSession, Integer> sessions() {
        return ImSQLiteOpenHelper.dao(IMSession.class);
    }

    @Override
    public IMSession query(String sid) {
        try {
            return sessions().queryBuilder().where().eq(SessionBase.COLUMN_SESSION_SID, new SelectArg(sid)).queryForFirst();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void notifyChanged() {
        Listeners.post(SessionListener.class, SessionListener::changed);
        int unread = (int) sessions().queryRawValue("SELECT IFNULL(SUM(" + SessionBase.COLUMN_UNREAD + "), 0) FROM " + SessionBase.TABLE_NAME);
        Listeners.post(Function1.class, listener -> listener.invoke(unread));
    }

    /**
     * The stored message is news for its session: the session is created if new (named after the
     * team, or the other user), takes the message if it is its newest, and counts its unread
     * messages and mentions again. Listeners hear of it.
     */
    synchronized void onMessage(IMMessage message) {
        String sid = message.getSid();
        String me = MIMClient.getUsername();
        IMSession session = query(sid);
        if (session == null) {
            session = new IMSession(sid);
            SidType type = message.getType() == MessageType.MESSAGE_SERVICE_NO.getTypeValue()
                    ? SidType.SERVICE_NO : SidManager.get().getType(sid);
            session.setSidType(type.name());
            if (type == SidType.CONTACT) {
                String[] accounts = SidManagerImpl.accounts(sid);
                String other = me.equals(accounts[0]) ? accounts[1] : accounts[0];
                session.setUid(other);
                session.setName(other);
            } else {
                TeamInfo team = GroupManager.get().getTeam(sid, DataFetchType.LOCAL);
                session.setUid(sid);
                session.setGroupId(sid);
                session.setName(team != null ? team.getName() : message.getFName());
            }
        }
        if (SidType.CONTACT.name().equals(session.getSidType()) && !me.equals(message.getFId()) && message.getFName() != null) {
            session.setName(message.getFName());
        }
        session.setLast(message);
        count(session);
        sessions().createOrUpdate(session);
        notifyChanged();
    }

    /** The team's session, if there is one, takes the team's name (its first message may have come before the team). */
    synchronized void rename(TeamInfo team) {
        IMSession session = query(team.getTeam_id());
        if (session != null && !team.getName().equals(session.getName())) {
            session.setName(team.getName());
            sessions().update(session);
            notifyChanged();
        }
    }

    /** Counts the sessions' unread messages and mentions again, after messages were read or changed. */
    void recount(Iterable<String> sids) {
        for (String sid : sids) {
            IMSession session = query(sid);
            if (session != null) {
                count(session);
                sessions().update(session);
            }
        }
        notifyChanged();
    }

    private static void count(IMSession session) {
        RuntimeExceptionDao<IMMessage, Integer> messages = ImSQLiteOpenHelper.dao(IMMessage.class);
        String sid = session.getSid();
        session.setUnread((int) messages.queryRawValue("SELECT COUNT(*) FROM message WHERE sid = ? AND hasRead = 0", sid));
        session.setHasAt(messages.queryRawValue("SELECT COUNT(*) FROM message WHERE sid = ? AND hasRead = 0 AND atMe = 1", sid) > 0);
    }
}
