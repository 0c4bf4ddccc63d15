package com.drarezo.im.api.type;

/** What a session id names: a chat with a contact, a team's chat, or a service number. */
public enum SidType {
    CONTACT,
    GROUPCHAT,
    SERVICE_NO
}
