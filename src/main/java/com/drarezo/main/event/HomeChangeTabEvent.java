package com.drarezo.main.event;

/**
 * Switches the home screen to the tab of the bottom menu item {@code menuId}.
 */
public class HomeChangeTabEvent {
    public final int menuId;

    public HomeChangeTabEvent(int menuId) {
        this.menuId = menuId;
    }
}
