package com.branoro.commonui.type;

/**
 * How a web page is opened: a module from the main screen, an address with a title bar, or an
 * address without one.
 */
public enum From {
    MAIN,
    WEB,
    WEB_NO_TITLE
}
