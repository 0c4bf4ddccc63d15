package com.branoro.serviceno.event;

/**
 * A service number push message was saved.
 */
public class ServiceSavePushEvent {
}
