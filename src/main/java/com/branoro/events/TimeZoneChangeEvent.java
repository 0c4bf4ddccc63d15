package com.branoro.events;

/**
 * The device time zone changed: shown times are formatted again.
 */
public class TimeZoneChangeEvent {
}
