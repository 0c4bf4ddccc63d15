/*
 * Exercises AttachmentBean.downloadFile through the shadow DownloadManager. The request must carry
 * the WebView cookie for the host and take its title and file name from the Content-Disposition
 * header, whether or not the name is quoted. A completion broadcast for that download id must open
 * the written file with a view intent typed from its extension. Destroying the screen must
 * unregister the completion receiver.
 */
package com.drarezo.hybird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.ImFixture.await;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.webkit.CookieManager;

import com.branoro.TestConnectApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestConnectApplication.class)
public class AttachmentBeanTest {

    @Test
    public void downloadsWithTheCookieAndNameThenOpensTheFileAndEndsWithTheScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // as on a device, public folders are in the external storage (which the FileProvider shares)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = screen.get();
        AttachmentBean attachment = new AttachmentBean(activity);
        // The cookie is set for localhost, and the download URLs are on that host, so it must
        // appear as a Cookie header on the request.
        CookieManager.getInstance().setCookie("http://localhost/", "sid=abc");

        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Robolectric numbers downloads from 0, the system from 1
        manager.enqueue(new DownloadManager.Request(Uri.parse("http://localhost/other")));
        attachment.downloadFile("http://localhost/files/7", "Mozilla/5.0", "attachment;filename=\"report.pdf\"");
        ShadowDownloadManager downloads = shadowOf(manager);
        // Two requests are expected: the one enqueued above and the attachment's own.
        await(() -> downloads.getRequestCount() == 2);
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(1));
        assertEquals("report.pdf", request.getTitle().toString());
        assertTrue(request.getRequestHeaders().contains(Pair.create("Cookie", "sid=abc")));
        File file = new File(request.getDestination().getPath());
        assertEquals("report.pdf", file.getName());

        // The shadow manager writes no bytes, so the test creates the file at the request's
        // destination for the open step to find.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "%PDF".getBytes());
        // The request is marked successful before the broadcast, so the receiver finds a finished
        // download under id 1.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        // Idling the main looper delivers the completion broadcast and runs its receiver, which
        // starts the view activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The MIME type comes from the ".pdf" name taken from the header.
        assertEquals("application/pdf", open.getType());

        // a name without quotes, with a parameter after it
        attachment.downloadFile("http://localhost/files/8", "Mozilla/5.0", "attachment; filename=notes.txt; size=5");
        // The third request is index 2; the name must stop at the semicolon before "size=5".
        await(() -> downloads.getRequestCount() == 3);
        assertEquals("notes.txt", shadowOf(downloads.getRequest(2)).getTitle().toString());

        screen.destroy();
        // No receiver for ACTION_DOWNLOAD_COMPLETE may remain once the screen is destroyed.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).isEmpty());
    }
}
