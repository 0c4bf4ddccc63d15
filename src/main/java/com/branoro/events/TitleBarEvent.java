package com.branoro.events;

/**
 * A web page's title, for the title bar of the screen showing it.
 */
public class TitleBarEvent {
    private final String title;

    public TitleBarEvent(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
