package com.branoro.serviceno.event;

/**
 * A service number was disabled.
 */
public class ServiceDisableEvent {
}
