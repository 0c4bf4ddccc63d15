package com.branoro.events;

/**
 * The MUC login failed; open web modules are told.
 */
public class AidlLoginFailedEvent {
}
