package com.branoro.map.sdk.event;

/**
 * The app-store (MAP) location is being updated; open web modules are told.
 */
public class UpdatingMapLocationEvent {
}
