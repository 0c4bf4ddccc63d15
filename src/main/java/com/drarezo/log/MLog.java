/*
 * Each call formats its text, finds the tag by walking the stack, prints to logcat and appends to
 * the day's file. write is synchronized, so lines from different threads don't interleave and the
 * shared date formats are only used under that lock. The folder is found on first use, and again
 * if it has been removed, through CommonApplication.
 */
package com.drarezo.log;

import android.content.Context;
import android.util.Log;

import com.branoro.commonui.CommonApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The app's log: messages (with optional format arguments) and exceptions to logcat, tagged with
 * the class that logs them. Logging helpers registered with {@link #addLogStackClass(Class)} are
 * looked through, so their callers get the tag. The lines are also kept in the app's local log, a
 * file a day in {@link #getLogFolderPath(Context)}.
 */
public final class MLog {

    /**
     * Holds outer class names; tag() strips everything from '$', so nested and anonymous classes
     * of a registered helper are skipped too.
     */
    private static final Set<String> stackClasses = new CopyOnWriteArraySet<>();
    private static final LogConfig logConfig = new LogConfig();
    /**
     * SimpleDateFormat is not thread-safe; both are used only inside the synchronized write.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyyMMdd", Locale.US);
    private static final SimpleDateFormat TIME = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
    /**
     * Null until getLogFolderPath runs, called by the app or by write itself.
     */
    private static File folder;

    private MLog() {
    }

    public static void addLogStackClass(Class<?> cls) {
        stackClasses.add(cls.getName());
    }

    public static LogConfig getLogConfig() {
        return logConfig;
    }

    public static void d(String message, Object... args) {
        write('D', format(message, args));
    }

    public static void i(String message, Object... args) {
        write('I', format(message, args));
    }

    public static void e(String message, Object... args) {
        write('E', format(message, args));
    }

    /**
     * The exception's toString line comes first, then its stack trace.
     */
    public static void e(Throwable throwable) {
        write('E', String.valueOf(throwable) + '\n' + Log.getStackTraceString(throwable));
    }

    /** The folder of the app's local log. */
    public static String getLogFolderPath(Context context) {
        File dir = new File(context.getApplicationContext().getFilesDir(), "xlog");
        dir.mkdirs();
        // Calling this also makes the folder the file target of later writes.
        folder = dir;
        return dir.getPath();
    }

    private static synchronized void write(char level, String text) {
        String tag = tag();
        // Any level other than 'D' or 'I' is logged as ERROR.
        Log.println(level == 'D' ? Log.DEBUG : level == 'I' ? Log.INFO : Log.ERROR, tag, text);
        // Without an application to find the folder from, lines go only to logcat.
        if ((folder == null || !folder.isDirectory()) && CommonApplication.getApp() != null) {
            getLogFolderPath(CommonApplication.getApp());
        }
        if (folder != null) {
            Date now = new Date();
            // One file per local day, named yyyyMMdd.log and appended to; each line reads time,
            // level/tag: text.
            try (Writer out = new FileWriter(new File(folder, DAY.format(now) + ".log"), true)) {
                out.write(TIME.format(now) + " " + level + "/" + tag + ": " + text + "\n");
            } catch (IOException e) {
                Log.w("MLog", e);
            }
        }
    }

    private static String tag() {
        // The first frame outside MLog and the registered helpers is the caller; for
        // pkg.Chat$Inner the tag is Chat.
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            String name = element.getClassName();
            if (!name.equals(MLog.class.getName()) && !stackClasses.contains(name.replaceAll("\\$.*", ""))) {
                return name.substring(name.lastIndexOf('.') + 1).replaceAll("\\$.*", "");
            }
        }
        // Reached only when every frame is MLog or a registered helper.
        return "MLog";
    }

    private static String format(String message, Object... args) {
        // With args, a bad format throws IllegalFormatException to the caller of d, i or e.
        String text = args == null || args.length == 0 ? message : String.format(message, args);
        // Borders are on by default, so lines start with "│ " until configShowBorders(false).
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
