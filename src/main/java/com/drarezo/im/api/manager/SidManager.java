package com.drarezo.im.api.manager;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.type.SidType;

/**
 * Session ids. A team's session id is its team id; a chat of two users is their accounts in order,
 * joined by the sid delimiter ("_", the build's sidDelimiter), each account followed by
 * SidManagerImpl.getDifferentAppSidDelimiter() and its app key when the two users are of different
 * apps.
 */
public interface SidManager {

    static SidManager get() {
        return MIMClient.getManager(SidManager.class);
    }

    /** The chat of two users. */
    String getChatSid(String uid, String otherUid);

    /** The user's chat with themself, which carries files between their clients. */
    String getFileTransferSid();

    /** The chat sid with the app keys added when the user's app key and the other's differ. */
    String createUniqueSid(String sid, String appKey, String otherAppKey);

    /** The sid without app keys. */
    String getOriginalSid(String sid);

    SidType getType(String sid);
}
