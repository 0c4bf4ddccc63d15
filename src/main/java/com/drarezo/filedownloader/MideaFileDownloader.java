/*
 * Sets up the FileDownloader library and manages one queue of downloads that runs a task at a
 * time. init sends every connection through OkHttp with an Md5Interceptor added as a network
 * interceptor, keeps that interceptor in a static field, and sets a foreground notification. The
 * singleton keeps a lazily created serial queue plus a list of paused tasks. pauseQueue moves the
 * queue's waiting tasks into that list, resumePauseTasks reuses and re-enqueues them, and
 * shutdownQueue drops both. getLength and listeners read response headers that the interceptor
 * captured, so init must run before any download.
 */
package com.drarezo.filedownloader;

import android.app.Application;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.ForegroundServiceConfig;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.liulishuo.filedownloader.util.FileDownloadSerialQueue;
import com.drarezo.filedownloader.http.Md5Interceptor;
import com.drarezo.filedownloader.http.OkHttp3Connection;
import com.drarezo.http.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class MideaFileDownloader {

    /**
     * Both timeouts are in seconds, as applied by getDefaultOkHttpClientBuilder.
     */
    private static final int CONNECT_TIMEOUT = 30;
    private static final int READ_TIMEOUT = 30;
    /**
     * Set only by init and shared by all instances; it stays null until init runs, which makes
     * getLength return 0.
     */
    private static Md5Interceptor md5Interceptor;

    /**
     * Lock that serialises header reads in getLength.
     */
    private static final Object LENGTH_OBJ = new Object();

    /**
     * Created on the first enqueue and set back to null by pauseQueue and shutdownQueue.
     */
    private FileDownloadSerialQueue mQueue;
    /**
     * A null list and an empty list both mean there is nothing to resume.
     */
    private List<BaseDownloadTask> mPauseTasks;

    public static void init(Context appContext, boolean needLog) {
        init(appContext, getDefaultOkHttpClientBuilder(appContext), needLog);
    }

    public static void init(Context appContext, OkHttpClient.Builder okHttpClientBuilder, boolean needLog) {
        // The assignment inside the call stores the interceptor statically while registering it,
        // so later header reads see what the most recent network response carried.
        okHttpClientBuilder.addNetworkInterceptor(md5Interceptor = new Md5Interceptor(appContext.getApplicationContext()));
        okHttpClientBuilder.followRedirects(false);
        okHttpClientBuilder.followSslRedirects(false);
        String notificationTitle = appContext.getString(R.string.default_filedownloader_notification_title);
        String notificationContent = appContext.getString(R.string.default_filedownloader_notification_content);
        // The channel id is found by resource name in the app's own package; if no such string
        // exists, getIdentifier returns 0 and getString throws.
        final String defaultNotificationChannelId = appContext.getString(
                appContext.getResources()
                        .getIdentifier("notification_channel_other_id", "string", appContext.getPackageName()));

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(appContext, defaultNotificationChannelId);
        notificationBuilder.setContentTitle(notificationTitle)
                .setContentText(notificationContent)
                .setSmallIcon(appContext.getResources().getIdentifier("ic_statusbar", "drawable", appContext.getPackageName()));
        FileDownloadLog.NEED_LOG = needLog;
        // The cast needs the application context to be an Application, and
        // maxNetworkThreadCount(1) limits the library to one network thread.
        FileDownloader
                .setupOnApplicationOnCreate((Application) appContext.getApplicationContext())
                .connectionCreator(new OkHttp3Connection.Creator(okHttpClientBuilder))
                .foregroundServiceConfig(
                        new ForegroundServiceConfig.Builder()
                                //前台进程的channel name
                                .notificationChannelName(appContext.getString(
                                        appContext.getResources()
                                                .getIdentifier("notification_channel_other_name", "string", appContext.getPackageName())))
                                //是否要重新创建channelId
                                .needRecreateChannelId(true)
                                //前台进程的通知
                                .notification(notificationBuilder.build()).build())
                //最大网络线程数
                .maxNetworkThreadCount(1)
                .commit();
    }

    /**
     * Every call returns a new builder, so a caller can add settings before passing it to init.
     */
    public static OkHttpClient.Builder getDefaultOkHttpClientBuilder(Context appContext) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        return builder;
    }


    private static volatile MideaFileDownloader INSTANCE;

    /**
     * Double-checked locking: the volatile field lets the unsynchronised first check see a fully
     * built instance.
     */
    public static MideaFileDownloader getInstance() {
        if (INSTANCE == null) {
            synchronized (MideaFileDownloader.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MideaFileDownloader();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The task is only built, not started; the caller must start it or pass it to enqueue.
     */
    public BaseDownloadTask newTask(String url, String path, FileDownloadListener listener) {
        return FileDownloader.getImpl().create(url).setPath(path).setListener(listener);
    }

    /**
     * Parses Content-Length from the interceptor's last captured headers. For example "1048576"
     * gives 1048576, while an empty value, "-1" (not all digits) or a parse failure gives 0.
     */
    public long getLength() {
        if (md5Interceptor != null) {
            synchronized (LENGTH_OBJ) {
                try {
                    String s = md5Interceptor.getHeader("Content-Length");
                    if (!TextUtils.isEmpty(s) && TextUtils.isDigitsOnly(s)) {
                        return Long.parseLong(s);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }
        return 0L;
    }

    public static Md5Interceptor getMd5Interceptor() {
        return md5Interceptor;
    }

    public boolean hasRunningQueueTask(){
        // A working task id of 0 means the queue exists but has nothing running.
        return mQueue != null && mQueue.getWorkingTaskId() != 0;
    }

    public boolean hasPauseTask(){
        return mPauseTasks != null && mPauseTasks.size() > 0;
    }

    /**
     * After a pause or shutdown the queue is null, so the next enqueue starts a new one.
     */
    public void enqueue(BaseDownloadTask task){
        if(mQueue == null){
            mQueue = new FileDownloadSerialQueue();
        }
        mQueue.enqueue(task);
    }

    public void shutdownQueue(){
        if(mQueue != null){
            mQueue.shutdown();
            mQueue = null;
        }
        if(mPauseTasks != null){
            mPauseTasks.clear();
        }
        mPauseTasks = null;
    }

    /**
     * Returns null when there is no queue; otherwise the tasks still waiting are appended, so 2
     * already paused plus 3 waiting returns a list of 5.
     */
    public List<BaseDownloadTask> pauseQueue(){
        if(mQueue == null){
            return null;
        }
        if(mPauseTasks != null){
            List<BaseDownloadTask> tasks = mQueue.shutdown();
            mPauseTasks.addAll(tasks);
        }else{
            mPauseTasks = mQueue.shutdown();
        }
        // Dropping the queue means the next enqueue, including one from resumePauseTasks, builds a
        // new queue.
        mQueue = null;
        return mPauseTasks;
    }

    public void addPauseTask(BaseDownloadTask task){
        if(mPauseTasks == null){
            mPauseTasks = new ArrayList<>();
        }
        mPauseTasks.add(task);
    }

    /**
     * reuse resets each task so it can run again, and each one goes back through enqueue in list
     * order.
     */
    public void resumePauseTasks(){
        if(mPauseTasks == null){
            return;
        }
        for (BaseDownloadTask task : mPauseTasks) {
            task.reuse();
            enqueue(task);
        }
        mPauseTasks = null;
    }

    /**
     * pauseAll pauses every task in the library, not only queued ones, and clearing INSTANCE makes
     * the next getInstance build an empty instance.
     */
    public void destroy(){
        if(mQueue != null){
            mQueue.shutdown();
        }
        FileDownloader.getImpl().pauseAll();
        INSTANCE = null;
    }
}
