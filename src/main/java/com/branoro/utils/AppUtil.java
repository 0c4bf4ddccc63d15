package com.branoro.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.branoro.commonui.type.ProcessType;

import java.util.concurrent.Executors;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public final class AppUtil {

    private static final Scheduler APP_POOL = Schedulers.from(Executors.newFixedThreadPool(4));
    private static final Scheduler CHAT_POOL = Schedulers.from(Executors.newFixedThreadPool(2));

    private AppUtil() {
    }

    /**
     * The type of the process this code runs in.
     */
    public static ProcessType getProcess(Context context) {
        String name = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            name = Application.getProcessName();
        } else {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    name = info.processName;
                }
            }
        }
        return ProcessType.of(context.getPackageName(), name);
    }

    /**
     * A small pool for the app's background work.
     */
    public static Scheduler appPool() {
        return APP_POOL;
    }

    /**
     * The pool for reading people and chats, apart from the app's other background work.
     */
    public static Scheduler chatPool() {
        return CHAT_POOL;
    }
}
