package com.branoro.serviceno.event;

/**
 * A service number was subscribed to or unsubscribed from.
 */
public class ServiceSubscribeChangeEvent {
}
