package com.drarezo.found.event;

/**
 * Asks the found (discover) list to count its unread entries again.
 */
public class RefreshFoundCountEvent {
}
