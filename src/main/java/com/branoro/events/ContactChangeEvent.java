package com.branoro.events;

/**
 * Changes to the user's contacts (friends). Adding and removing are both changes, so a subscriber
 * of {@link ChangeEvent} hears either.
 */
public class ContactChangeEvent {

    public static class ChangeEvent {
    }

    public static class AddContactEvent extends ChangeEvent {
    }

    public static class RemoveContactEvent extends ChangeEvent {
    }
}
