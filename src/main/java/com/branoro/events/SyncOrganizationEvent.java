package com.branoro.events;

/**
 * Asks for the organisation (departments and contacts) to be synced.
 */
public class SyncOrganizationEvent {
}
