package com.drarezo.filedownloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;

/**
 * FileDownloader's service, bound as the system would, since Robolectric starts no services. One
 * for the test run, as one process holds it on a device: a second one would take the downloads'
 * reports meant for the app (both sides share the library's statics here).
 */
public final class DownloadServiceBinding {
    private static IBinder downloader;

    private DownloadServiceBinding() {
    }

    public static void bind(Application app) {
        if (downloader == null) {
            downloader = Robolectric.setupService(FileDownloadService.SeparateProcessService.class).onBind(new Intent());
        }
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class), downloader);
    }
}
