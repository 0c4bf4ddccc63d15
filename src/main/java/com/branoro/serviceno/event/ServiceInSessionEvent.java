package com.branoro.serviceno.event;

/**
 * A service number's session was opened or closed in the session list.
 */
public class ServiceInSessionEvent {
}
