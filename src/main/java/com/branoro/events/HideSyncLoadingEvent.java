package com.branoro.events;

/**
 * The organisation sync finished: its loading indicator goes away.
 */
public class HideSyncLoadingEvent {
}
