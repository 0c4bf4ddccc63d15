package com.drarezo.dev;

/**
 * The aspect that times {@code @TimeTrace} methods. Its advice is woven into the traced methods
 * themselves, which take the single instance from {@link #aspectOf()}.
 */
public class TimeTraceAspect {

    private static final TimeTraceAspect INSTANCE = new TimeTraceAspect();

    public static TimeTraceAspect aspectOf() {
        return INSTANCE;
    }
}
