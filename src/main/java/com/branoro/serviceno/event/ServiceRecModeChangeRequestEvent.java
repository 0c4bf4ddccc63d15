package com.branoro.serviceno.event;

/**
 * Asks for a service number's message receive mode to change.
 */
public class ServiceRecModeChangeRequestEvent {
}
