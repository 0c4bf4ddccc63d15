package com.branoro.events;

/**
 * The app theme changed.
 */
public class RefreshThemeEventMc {
}
