package com.drarezo.im.api.manager;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.IMSession;

/** The user's stored sessions, kept by the SDK as messages come, are read and are recalled. */
public interface SessionManager {

    static SessionManager get() {
        return MIMClient.getManager(SessionManager.class);
    }

    /** The session, or null if the store has none of that id. */
    IMSession query(String sid);

    /**
     * Tells SessionListeners that the sessions changed (and UnreadListeners the unread total), after
     * the app changed the store, e.g. by MIMClient.clearData().
     */
    void notifyChanged();
}
