package com.branoro.type;

/**
 * How the app list is laid out: grouped by category or not. Posted on the bus when it changes.
 */
public enum AppSortMode {
    CATEGORY_YES, CATEGORY_NO
}
