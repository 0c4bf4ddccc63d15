package com.drarezo.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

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

    /** A message's time on the 12-hour clock: the time alone today, else with the date. */
    public static CharSequence transformMessageTimeFor12(Context context, long millis) {
        String pattern = DateUtils.isToday(millis) ? "h:mm a" : "yyyy-MM-dd h:mm a";
        return new SimpleDateFormat(pattern, context.getResources().getConfiguration().locale).format(new Date(millis));
    }
}
