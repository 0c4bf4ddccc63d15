/*
 * Fluent builder: each setter stores one value and returns the same object, and init then uses
 * them all. init reads the fields only when it runs, so the setters must be called before it.
 */
package com.branoro.bean;

import android.content.Context;

import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * Sets up crash reporting (and its hot-fix patches) for one process of the app.
 */
public class BuglyBean {

    private Context context;
    private String key;
    private String processName;
    private String packageName;
    private boolean debug;
    private String buildApkTime;
    private String buildApkUser;
    private String buildApkBranch;

    public static BuglyBean builder() {
        return new BuglyBean();
    }

    /**
     * Static and independent of the builder's fields; it asks Bugly's Beta to install its Tinker
     * patch support.
     */
    public static void installTinker() {
        Beta.installTinker();
    }

    public BuglyBean context(Context context) {
        this.context = context;
        return this;
    }

    public BuglyBean key(String key) {
        this.key = key;
        return this;
    }

    public BuglyBean processName(String processName) {
        this.processName = processName;
        return this;
    }

    public BuglyBean packageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public BuglyBean debug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public BuglyBean buildApkTime(String buildApkTime) {
        this.buildApkTime = buildApkTime;
        return this;
    }

    public BuglyBean buildApkUser(String buildApkUser) {
        this.buildApkUser = buildApkUser;
        return this;
    }

    public BuglyBean buildApkBranch(String buildApkBranch) {
        this.buildApkBranch = buildApkBranch;
        return this;
    }

    /**
     * Reports only from the app's own processes, tagged with the build they come from.
     */
    public void init() {
        // Only processes whose name starts with packageName report: for example, with packageName
        // "a.b", both "a.b" and "a.b:push" pass, while a null process name returns at once.
        if (processName == null || !processName.startsWith(packageName)) {
            return;
        }
        CrashReport.initCrashReport(context, key, debug);
        // The three build values are added as custom key-value data after initCrashReport, so each
        // crash report carries them.
        CrashReport.putUserData(context, "buildApkTime", buildApkTime);
        CrashReport.putUserData(context, "buildApkUser", buildApkUser);
        CrashReport.putUserData(context, "buildApkBranch", buildApkBranch);
    }
}
