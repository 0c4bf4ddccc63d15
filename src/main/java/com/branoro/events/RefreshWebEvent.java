package com.branoro.events;

/**
 * Asks open web modules to load their pages again.
 */
public class RefreshWebEvent {
}
