/*
 * Downloads attachments for an activity through the system DownloadManager and opens them when
 * they finish. downloadFile asks for storage permission, then on a worker thread rejects empty
 * URLs, URLs already pending or running, and URLs whose finished file still exists (that file is
 * opened instead), and enqueues the rest. Each enqueued id goes into downloadIdSet, and a
 * completion receiver registered in the constructor acts only on those ids, opening the file on
 * success or removing the record on failure. The instance observes the activity's lifecycle, and
 * onDestroy unregisters the receiver and drops its references.
 */
package com.drarezo.hybird;

import android.Manifest;
import android.app.DownloadManager;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.google.gson.Gson;
import com.drarezo.egxt.R;
import com.drarezo.log.MLog;
import com.drarezo.util.ToastUtils;
import com.branoro.ConnectApplication;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.utils.AppUtil;
import com.branoro.utils.ChatUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AttachmentBean implements LifecycleObserver {
    private DownloadManager downloadManager;
    private Set<Long> downloadIdSet;
    private FragmentActivity activity;
    private BroadcastReceiver attachmentReceiver;

    public AttachmentBean(FragmentActivity activity) {
        this.activity = activity;
        // Synchronized because ids are added on the worker thread that runs startDownload, while
        // the receiver reads and removes them on the main thread.
        downloadIdSet = Collections.synchronizedSet(new HashSet<>());
        downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Registering as an observer is what lets onDestroy run when the activity is destroyed.
        activity.getLifecycle().addObserver(this);
        attachmentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra gives -1; ids not enqueued by this instance are ignored.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (id > 0 && downloadIdSet.contains(id)) {
                    queryDownloadStatus(id);
                }
            }
        };
        activity.registerReceiver(attachmentReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private boolean isDownloading(String url) {
        DownloadManager.Query query = new DownloadManager.Query();
        // The statuses are bit flags, so the OR selects both pending and running downloads.
        query.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING);
        Cursor cursor = downloadManager.query(query);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String downloadUrl = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
                    // The stored URI must equal the requested URL exactly; the cursor is closed on
                    // both the match and no-match paths.
                    if (downloadUrl.equals(url)) {
                        cursor.close();
                        return true;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return false;
    }

    private boolean isDownloaded(String url) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
        Cursor cursor = downloadManager.query(query);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String downloadUrl = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
                    if (downloadUrl.equals(url)) {
                        String filename = null;
                        // Above Android M the path is taken from the local URI rather than the
                        // local filename column.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            if (uriString != null) {
                                filename = Uri.parse(uriString).getPath();
                            }
                        } else {
                            filename = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                        }

                        // A finished record counts only if its file still exists, so a record
                        // whose file was deleted lets the download start again.
                        if (new File(filename).exists()) {
                            String finalFilename = filename;
                            String title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
                            // The existing file is opened on the UI thread, and returning true
                            // makes checkUrl skip a new download.
                            activity.runOnUiThread(() -> ChatUtil.openFile(this.activity, finalFilename, title));
                            cursor.close();
                            return true;
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return false;
    }

    private boolean checkUrl(String downloadUrl) {
        // Checked in this order: empty first so the queries never run for an empty URL, then
        // in-progress, then already finished.
        if (TextUtils.isEmpty(downloadUrl)) {
            showToast("下载路径为空");
            return false;
        }
        if (isDownloading(downloadUrl)) {
            showToast("文件正在下载中");
            return false;
        }
        if (isDownloaded(downloadUrl)) {
            return false;
        }
        return true;
    }

    /**
     * Takes the saved file name from the Content-Disposition value and sends the given user agent
     * with the request.
     */
    public void downloadFile(String downloadUrl, String userAgent, String contentDisposition){
        RxPermissionsUtils.request(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(granted -> {
                    if (granted) {
                        // checkUrl runs as a filter on the app pool thread; when it returns false
                        // the item is dropped and nothing is enqueued.
                        Flowable.just(downloadUrl)
                                .filter(url -> checkUrl(url))
                                .map(uriString -> Uri.parse(uriString))
                                .subscribeOn(AppUtil.appPool())
                                .subscribe(uri -> {
                                    String fileName = getRemoteFileName(contentDisposition);
                                    startDownload(uri, fileName, userAgent);
                                }, (throwable) -> {
                                    ToastUtils.showShort(activity, R.string.attachment_download_failed);
                                    MLog.e(throwable);
                                });
                    } else {
                        showSettingDialog();
                    }
                });
    }


    public void downloadFile(String downloadUrl) {
        RxPermissionsUtils.request(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(granted -> {
                    if (granted) {
                        Flowable.just(downloadUrl)
                                .filter(url -> checkUrl(url))
                                .map(uriString -> Uri.parse(uriString))
                                .subscribeOn(AppUtil.appPool())
                                .subscribe(uri -> {
                                    String fileName = uri.getLastPathSegment();
                                    startDownload(uri, fileName, null);
                                }, (throwable) -> {
                                    ToastUtils.showShort(activity, R.string.attachment_download_failed);
                                    MLog.e(throwable);
                                });
                    } else {
                        showSettingDialog();
                    }
                }, throwable -> {
                    showSettingDialog();
                });
    }

    /**
     * Opens this app's system details page so the user can grant storage permission by hand.
     */
    private void showSettingDialog() {
        activity.runOnUiThread(() ->
                new AlertDialog.Builder(activity).setTitle(R.string.mc_request_permission_title)
                        .setMessage(R.string.mc_request_external_storage)
                        .setPositiveButton(R.string.mc_request_permission_to_settings, (dialogInterface, i) -> {
                            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                    .setData(Uri.fromParts("package", ConnectApplication.getInstance().getPackageName(), null)));
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show());
    }

    private void startDownload(Uri uri, String fileName, String userAgent) {
        // Reduced to a bare name so the file lands directly in the public Downloads folder.
        fileName = toBaseName(fileName);
        showToast(String.format(activity.getString(R.string.attachment_download_begin), fileName));
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        if (!TextUtils.isEmpty(userAgent)) {
            request.addRequestHeader("User-Agent", userAgent);
        }
        // Cookies held by the WebView cookie store for the URI's host go with the request, and the
        // user agent header is added only when one is given.
        String cookie = CookieManager.getInstance().getCookie(uri.getHost());
        if (!TextUtils.isEmpty(cookie)) {
            request.addRequestHeader("Cookie", cookie);
        }
        // The returned id is recorded so the completion receiver will handle this download.
        downloadIdSet.add(downloadManager.enqueue(request));
    }

    /**
     * Keeps the text after the last '/' or '\', so "../x/a.pdf" gives "a.pdf"; a null or empty
     * name is returned unchanged, and "files/", "." or ".." gives "UnKnownFile".
     */
    private static String toBaseName(String name) {
        if (TextUtils.isEmpty(name)) {
            return name;
        }
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (TextUtils.isEmpty(base) || ".".equals(base) || "..".equals(base)) {
            return "UnKnownFile";
        }
        return base;
    }

    public void showToast(String message) {
        ToastUtils.showShort(activity, message);
    }

    /**
     * Called from the receiver for ids in downloadIdSet: success shows a toast and opens the file,
     * failure shows a toast and removes both the record and the id, and any other status does
     * nothing.
     */
    private void queryDownloadStatus(long id) {
        DownloadFileInfo downloadFileInfo = queryFileInfo(id);
        if (downloadFileInfo != null) {
            switch (downloadFileInfo.status) {
                case DownloadManager.STATUS_SUCCESSFUL:
                    showToast(activity.getString(R.string.attachment_download1_successfully, downloadFileInfo.title));
                    ChatUtil.openFile(activity, downloadFileInfo.filePath, downloadFileInfo.title);
                    break;
                case DownloadManager.STATUS_FAILED:
                    try {
                        showToast(activity.getString(R.string.attachment_download_failed, downloadFileInfo.title));
                        downloadManager.remove(id);
                        downloadIdSet.remove(id);
                    } catch (Exception e) {
                        MLog.e(e.getLocalizedMessage());
                    }
                    break;
                default:
                    break;

            }
        } else {
            showToast("不存在文件信息,请重新下载");
        }
    }

    /**
     * Reads the single row for this id; returns null when no row exists, and any exception is
     * logged and whatever was filled so far is returned. The cursor is closed in finally on every
     * path.
     */
    private DownloadFileInfo queryFileInfo(long id) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        DownloadFileInfo downloadFileInfo = null;
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor.moveToFirst()) {
                downloadFileInfo = new DownloadFileInfo();
                downloadFileInfo.id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
                downloadFileInfo.status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                String filename = null;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (uriString != null) {
                        filename = Uri.parse(uriString).getPath();
                    }
                } else {
                    filename = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                }
                downloadFileInfo.title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
                downloadFileInfo.filePath = filename;
                // The filled record is logged as JSON.
                MLog.d(new Gson().toJson(downloadFileInfo));
            }
        } catch (Exception e) {
            MLog.e(e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    MLog.e(e);
                }
            }
        }
        return downloadFileInfo;
    }

    /**
     * Holds the fields read from one download row for queryDownloadStatus.
     */
    private static class DownloadFileInfo {
        private long id;
        public int status;
        public String title;
        public String filePath;
    }

    /**
     * Gives "UnKnownFile" when the value is empty or does not start with "attachment;" exactly,
     * with no leading space and in that case.
     */
    private String getRemoteFileName(String disposition) {
        String fileName = "UnKnownFile";
        if (!TextUtils.isEmpty(disposition) && disposition.startsWith("attachment;")) {
            // The filename parameter, quoted or not, up to its closing quote or the next parameter.
            // For example, `attachment;filename="a.pdf"` and `attachment; filename=a.pdf; size=3`
            // give `a.pdf`; with none it is empty.
            Matcher matcher = Pattern.compile("(?i)filename\\s*=\\s*(\"([^\"]*)\"|[^;]*)").matcher(disposition);
            // Group 2 holds a quoted name's inner text; an unquoted name comes from group 1,
            // trimmed.
            fileName = !matcher.find() ? "" : matcher.group(2) != null ? matcher.group(2) : matcher.group(1).trim();
            if (TextUtils.isEmpty(fileName)) {
                return "UnKnownFile";
            }
            try {
                if (fileName.startsWith("=?UTF8?B?") && fileName.endsWith("?=")) {
                    fileName.substring(fileName.indexOf("=?UTF8?B?") + "=?UTF8?B?".length(), fileName.lastIndexOf("?="));
                }
            } catch (Exception e) {
                MLog.e(e);
            }
        }
        // The name may still contain path parts; startDownload reduces it with toBaseName.
        return fileName;
    }

    /**
     * Run by the lifecycle adapter on ON_DESTROY; the null checks let it run a second time without
     * failing.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        if (attachmentReceiver != null && activity != null) {
            activity.unregisterReceiver(attachmentReceiver);
        }
        // Dropping the activity reference keeps this object from holding a destroyed activity, so
        // the instance must not be used afterwards.
        activity = null;
        downloadManager = null;
        if (downloadIdSet != null) {
            downloadIdSet.clear();
            downloadIdSet = null;
        }
    }
}
