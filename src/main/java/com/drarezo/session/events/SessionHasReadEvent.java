package com.drarezo.session.events;

/**
 * A session's messages were read.
 */
public class SessionHasReadEvent {
}
