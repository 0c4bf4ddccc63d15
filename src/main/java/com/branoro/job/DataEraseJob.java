package com.branoro.job;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.support.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The remote wipe of the app's data on this device, once it was ordered (the flag "ordered" in the
 * preferences "data_erase", which the handler of the app store's device commands sets): every
 * file, database and setting of the app is removed and the app ends. A wipe cut short goes on at
 * the next start, as the login screen asks {@link #enable}.
 */
public class DataEraseJob extends Job {
    public static final String TAG = "DataEraseJob";
    private static final String PREFERENCES = "data_erase";
    private static final String KEY_ORDERED = "ordered";

    /**
     * Whether a wipe was ordered and is not done yet.
     */
    public static boolean enable(Context context) {
        return preferences(context).getBoolean(KEY_ORDERED, false);
    }

    public static void scheduleJobImmediately() {
        new JobRequest.Builder(TAG).startNow().build().schedule();
    }

    /**
     * Tries again every hour, should the wipe not get through.
     */
    public static void scheduleJob() {
        new JobRequest.Builder(TAG).setPeriodic(TimeUnit.HOURS.toMillis(1)).setUpdateCurrent(true).build().schedule();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        Context context = getContext();
        if (!enable(context)) {
            return Result.SUCCESS;
        }
        File[] files = new File(context.getApplicationInfo().dataDir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.getName().equals("lib")) {
                    delete(file);
                }
            }
        }
        Process.killProcess(Process.myPid());
        return Result.SUCCESS;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
