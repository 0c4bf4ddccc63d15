package com.drarezo.log;

import android.util.Log;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The app's log: messages (with optional format arguments) and exceptions to logcat, tagged with
 * the class that logs them. Logging helpers registered with {@link #addLogStackClass(Class)} are
 * looked through, so their callers get the tag.
 */
public final class MLog {

    private static final Set<String> stackClasses = new CopyOnWriteArraySet<>();
    private static final LogConfig logConfig = new LogConfig();

    private MLog() {
    }

    public static void addLogStackClass(Class<?> cls) {
        stackClasses.add(cls.getName());
    }

    public static LogConfig getLogConfig() {
        return logConfig;
    }

    public static void d(String message, Object... args) {
        Log.d(tag(), format(message, args));
    }

    public static void i(String message, Object... args) {
        Log.i(tag(), format(message, args));
    }

    public static void e(String message, Object... args) {
        Log.e(tag(), format(message, args));
    }

    public static void e(Throwable throwable) {
        Log.e(tag(), String.valueOf(throwable), throwable);
    }

    private static String tag() {
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            String name = element.getClassName();
            if (!name.equals(MLog.class.getName()) && !stackClasses.contains(name.replaceAll("\\$.*", ""))) {
                return name.substring(name.lastIndexOf('.') + 1).replaceAll("\\$.*", "");
            }
        }
        return "MLog";
    }

    private static String format(String message, Object... args) {
        String text = args == null || args.length == 0 ? message : String.format(message, args);
        return logConfig.showBorders ? "│ " + text : text;
    }

    /**
     * How log lines look.
     */
    public static final class LogConfig {
        private boolean showBorders = true;

        public LogConfig configShowBorders(boolean showBorders) {
            this.showBorders = showBorders;
            return this;
        }
    }
}
