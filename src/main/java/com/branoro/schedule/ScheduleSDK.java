package com.branoro.schedule;

/**
 * Settings of the schedule module: its server.
 */
public final class ScheduleSDK {

    private static String schedule_url;

    private ScheduleSDK() {
    }

    public static void setSchedule_url(String url) {
        schedule_url = url;
    }
}
