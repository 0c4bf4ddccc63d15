package com.drarezo.im.api.manager;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;

/**
 * Sending, reading and recalling messages through the IM server. The calls block and throw
 * ImException when the server refuses or cannot be reached; run them off the main thread.
 */
public interface ChatManager {

    static ChatManager get() {
        return MIMClient.getManager(ChatManager.class);
    }

    /**
     * Sends a new message (or again one that failed) to its session, mentioning the accounts in
     * at ("all": everyone). The store has it at once, as SENDING, then SUCCESS or FAILED.
     */
    IMMessage send(IMMessage message, String... at);

    /** Marks the session's messages read; their senders hear it (MessageListener.hasRead). */
    void read(String sid);

    /**
     * Recalls one of the user's messages: it becomes a notice of the sub type, naming senderName,
     * here and for all who got it.
     */
    void recall(IMMessage message, String senderName, MessageType.SubType subType);
}
