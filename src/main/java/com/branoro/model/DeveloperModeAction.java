package com.branoro.model;

/**
 * An item of the developer menu: its title and what it does.
 */
public class DeveloperModeAction {
    public final String title;
    public final Runnable action;

    public DeveloperModeAction(String title, Runnable action) {
        this.title = title;
        this.action = action;
    }
}
