package com.branoro.events;

/**
 * A session was muted or unmuted.
 */
public class MuteEvent {
}
