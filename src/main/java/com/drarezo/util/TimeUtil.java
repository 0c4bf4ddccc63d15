package com.drarezo.util;

/**
 * The app's clock, kept in step with the server's.
 */
public final class TimeUtil {

    private static volatile long offset;

    private TimeUtil() {
    }

    /**
     * @param serverTime the server's time in milliseconds
     */
    public static void setOffset(long serverTime) {
        offset = serverTime - System.currentTimeMillis();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis() + offset;
    }
}
