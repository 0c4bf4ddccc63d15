package com.branoro.serviceno.bean;

import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.type.SidType;
import com.drarezo.im.database.ImSQLiteOpenHelper;

/**
 * The service numbers' data of the user: their pushes, which are kept as IM messages in the
 * service numbers' sessions.
 */
public final class ServiceBean {

    private static final ServiceBean INSTANCE = new ServiceBean();

    private ServiceBean() {
    }

    public static ServiceBean getInstance() {
        return INSTANCE;
    }

    /** Deletes the service numbers' sessions with their pushes. */
    public void clearData() {
        String sessions = " FROM " + IMSession.TABLE_NAME + " WHERE " + IMSession.COLUMN_SESSION_SIDTYPE + " = ?";
        ImSQLiteOpenHelper.dao(IMSession.class).executeRaw("DELETE FROM message WHERE sid IN (SELECT "
                + IMSession.COLUMN_SESSION_SID + sessions + ")", SidType.SERVICE_NO.name());
        ImSQLiteOpenHelper.dao(IMSession.class).executeRaw("DELETE" + sessions, SidType.SERVICE_NO.name());
    }

    /**
     * Ends the service numbers' part of a session before another user logs in. Their pushes live in
     * the IM store (see ServiceNoBean), which closes with the IM connection; the module keeps
     * nothing else of the user.
     */
    public static void doLogout() {
    }
}
