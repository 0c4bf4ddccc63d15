package com.branoro.commonui.event;

/**
 * The read state of sessions changed: unread counts are taken again.
 */
public class SessionUpdateReadEvent {
}
