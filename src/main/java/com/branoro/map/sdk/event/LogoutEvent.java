package com.branoro.map.sdk.event;

/**
 * The user logged out.
 */
public class LogoutEvent {
}
