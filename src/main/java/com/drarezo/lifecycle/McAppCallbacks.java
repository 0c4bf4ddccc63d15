package com.drarezo.lifecycle;

/**
 * The app's own lifecycle, as its application reports it.
 */
public interface McAppCallbacks {

    /**
     * The app's first screen is being created.
     */
    void onAppStartup();

    /**
     * @param lasts how long the app was in the foreground, in milliseconds
     */
    void onAppBackground(long lasts);

    /**
     * @param background how long the app was in the background, in milliseconds
     */
    void onAppForeground(long background);
}
