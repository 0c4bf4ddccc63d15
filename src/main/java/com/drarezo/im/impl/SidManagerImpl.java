package com.drarezo.im.impl;

import android.text.TextUtils;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.GroupManager;
import com.drarezo.im.api.manager.SessionManager;
import com.drarezo.im.api.manager.SidManager;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.api.type.SidType;

import java.util.Arrays;

public class SidManagerImpl implements SidManager {

    /** Joins the two accounts of a chat; the same as the build's sidDelimiter. */
    static final String SID_DELIMITER = "_";
    private static final String APP_DELIMITER = "$";

    /** Between an account and its app key, in a sid and in the accounts that read a message. */
    public static String getDifferentAppSidDelimiter() {
        return APP_DELIMITER;
    }

    @Override
    public String getChatSid(String uid, String otherUid) {
        String[] accounts = {uid, otherUid};
        Arrays.sort(accounts);
        return accounts[0] + SID_DELIMITER + accounts[1];
    }

    @Override
    public String getFileTransferSid() {
        return getChatSid(MIMClient.getUsername(), MIMClient.getUsername());
    }

    @Override
    public String createUniqueSid(String sid, String appKey, String otherAppKey) {
        String[] accounts = sid.split(SID_DELIMITER);
        if (TextUtils.isEmpty(otherAppKey) || TextUtils.equals(appKey, otherAppKey) || accounts.length != 2) {
            return sid;
        }
        String me = MIMClient.getUsername();
        String other = me.equals(accounts[0]) ? accounts[1] : accounts[0];
        return getChatSid(me + APP_DELIMITER + appKey, other + APP_DELIMITER + otherAppKey);
    }

    @Override
    public String getOriginalSid(String sid) {
        String[] accounts = sid.split(SID_DELIMITER);
        for (int i = 0; i < accounts.length; i++) {
            int app = accounts[i].indexOf(APP_DELIMITER);
            if (app >= 0) {
                accounts[i] = accounts[i].substring(0, app);
            }
        }
        return TextUtils.join(SID_DELIMITER, accounts);
    }

    /** The stored session's type, else a team's if the user has that team, else a chat's if it joins two accounts. */
    @Override
    public SidType getType(String sid) {
        IMSession session = SessionManager.get().query(sid);
        if (session != null && session.getSidType() != null) {
            return SidType.valueOf(session.getSidType());
        }
        if (GroupManager.get().getTeam(sid, DataFetchType.LOCAL) == null && sid.split(SID_DELIMITER).length == 2) {
            return SidType.CONTACT;
        }
        return SidType.GROUPCHAT;
    }

    /** The accounts of a chat's sid, without app keys. */
    static String[] accounts(String sid) {
        return new SidManagerImpl().getOriginalSid(sid).split(SID_DELIMITER);
    }
}
