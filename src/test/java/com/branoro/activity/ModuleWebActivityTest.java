/*
 * Robolectric tests of ModuleWebActivity's web container under the logged-in test application.
 * Before each test, a StubServer on a free port serves the app-store API from a temporary folder,
 * and MamSdk is reset and pointed at it. The server stops after each test. One test drives
 * JavaScript plug-in calls through a WebPage wrapper and polls for their answers. The other feeds
 * the page's download listener and checks the request queued in the shadow DownloadManager.
 */
package com.branoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.branoro.TestConnectApplication;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.util.WebHelper;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.web.WebPage;
import com.drarezo.egxt.R;
import com.drarezo.mam.MamSdkTest;
import com.drarezo.mam.MamSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** apptest1001's web container: a page's plug-ins and downloads, against the app store's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestConnectApplication.class)
public class ModuleWebActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private StubServer server;
    private Application app;

    @Before
    public void appStore() throws Exception {
        // Port 0 lets the server pick a free port, which httpPort reports for the URLs below.
        server = StubServer.start(0, temp.newFolder());
        app = RuntimeEnvironment.getApplication();
        // Runs before init so that the builder below sets the SDK up against this test's server.
        MamSdkTest.forgetSingletons();
        String mam = "http://localhost:" + server.httpPort() + "/mam/";
        // The default URL and the API both point at the local server; auto update and the file
        // downloader are off.
        MamSdk.builder().context(app).appKey("egxt").isDebug(false).autoUpdateAll(false)
                .defaultMamUrl(mam).mamApi(mam).useFileDownloader(false).withCardInfo(false).init();
        // Uses the same employee id, token and uid as the login that TestConnectApplication
        // stores.
        MamSdk.refresh("e1", "t", "apptest1001", "pw");
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The container showing a page of the app's files. */
    private WebView page() {
        Intent intent = new Intent(app, ModuleWebActivity.class).putExtra(WebHelper.EXTRA_URL, "file:///android_asset/www/index.html");
        return Robolectric.buildActivity(ModuleWebActivity.class, intent).setup().get().findViewById(R.id.module_web);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 20 s, then checks once more, so a condition that never held
        // fails the test.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && !condition.call(); ) {
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    @Test
    public void aPageOpensAModuleAndLogsInToTheAppStoreThroughThePlugins() throws Exception {
        CountDownLatch catalogue = new CountDownLatch(1);
        // The module catalogue is loaded before the page asks for a module; the latch counts down
        // in the callback, and the test fails if that takes more than 10 s.
        ModuleBean.getInstance(app).getWidgets(catalogue::countDown, false);
        assertTrue(catalogue.await(10, TimeUnit.SECONDS));
        WebPage page = new WebPage(page());

        // a module not installed yet: the page hears it installed
        String open = page.exec("MideaCommonPlugin", "openModule", "[\"com.drarezo.schedule\"]");
        // exec returns a call id, and one call may get several answers, so any success answer
        // carrying state 3 ends the wait.
        waitFor(() -> page.answers(open).stream().anyMatch(answer -> answer.startsWith("S1 {") && answer.contains("\"state\":3")));
        // The install is also checked on disk: the module's folder under URL.getModulePath must
        // now hold index.html.
        assertTrue(new File(URL.getModulePath("com.drarezo.schedule"), "index.html").isFile());

        String login = page.exec("MideaUserPlugin", "login", "[\"bob\", \"bob-pw\"]");
        waitFor(() -> page.answers(login).stream().anyMatch(answer -> answer.startsWith("S1 {") && answer.contains("\"success\":true")));
    }

    @Test
    public void aFileThePageOffersIsDownloadedWithItsCookie() throws Exception {
        // Storage permission is granted up front so the download is not held back waiting for one.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This cookie for localhost must come back as a Cookie header on the queued request.
        CookieManager.getInstance().setCookie("http://localhost/", "sid=abc");
        // Calls the listener as the WebView would, with a Content-Disposition naming report.pdf
        // and a content length of 4.
        shadowOf(page()).getDownloadListener().onDownloadStart("http://localhost/files/7", "Mozilla/5.0",
                "attachment;filename=\"report.pdf\"", "application/pdf", 4);

        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        waitFor(() -> {
            // Idles the main looper on each poll so work posted to it, such as the enqueue, can
            // run.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            return downloads.getRequestCount() == 1;
        });
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        // The title comes from the Content-Disposition filename, not from the URL's last segment
        // "7".
        assertEquals("report.pdf", request.getTitle().toString());
        assertTrue(request.getRequestHeaders().contains(Pair.create("Cookie", "sid=abc")));
    }
}
