/*
 * A single process-wide instance, created eagerly, holds the app-store sort mode; it starts as
 * CATEGORY_YES and setMode replaces it.
 */
package com.branoro.bean;

import com.branoro.type.AppSortMode;

/**
 * How the app store lists its modules.
 */
public final class AppBean {

    private static final AppBean INSTANCE = new AppBean();
    private AppSortMode mode = AppSortMode.CATEGORY_YES;

    private AppBean() {
    }

    public static AppBean getInstance() {
        return INSTANCE;
    }

    public void setMode(AppSortMode mode) {
        this.mode = mode;
    }
}
