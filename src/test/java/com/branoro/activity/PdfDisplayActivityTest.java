/*
 * Robolectric tests of PdfDisplayActivity, which shows PDFs given as a list of URLs, a JSON list
 * of title and url, or a local path. Before each test, a local HttpServer starts: it serves a
 * three-page a.pdf, a two-page b.pdf whose first request fails with 500, and a 500 for any other
 * path. The file downloader is initialised as at app start. Each test opens the screen with
 * Robolectric, then calls await, which advances the main looper until pages reports the expected
 * count. The server stops after each test.
 */
package com.branoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.branoro.commonui.UtilTestApplication;
import com.drarezo.filedownloader.DownloadServiceBinding;
import com.drarezo.filedownloader.MideaFileDownloader;
import com.branoro.common.sdk.util.URL;
import com.drarezo.egxt.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@RunWith(RobolectricTestRunner.class)
@Config(application = UtilTestApplication.class)
public class PdfDisplayActivityTest {
    private HttpServer server;
    private String base;
    /**
     * Counts requests for /b.pdf so that only the first one fails; JUnit makes a new test instance
     * per test, so each test starts again at zero.
     */
    private final AtomicInteger flakyCalls = new AtomicInteger();
    private Application app;

    @Before
    public void serveFiles() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The PDF bodies are built once with PDFBox: three pages for a.pdf, two for b.pdf.
        byte[] three = pdf(3), two = pdf(2);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // the second file fails once
            byte[] body = path.equals("/a.pdf") ? three : path.equals("/b.pdf") && flakyCalls.incrementAndGet() > 1 ? two : null;
            // A null body becomes a 500, and a length of -1 tells HttpServer that no body follows.
            exchange.sendResponseHeaders(body == null ? 500 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        // The base URL carries the port actually bound, since port 0 asked for any free one.
        base = "http://localhost:" + server.getAddress().getPort() + "/";
        // as the app does at its start
        MideaFileDownloader.init(app, false);
        // Robolectric makes a new application for each test, so the binding is made again each
        // time.
        DownloadServiceBinding.bind(app);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void downloadsTheFilesOfAListInTurnAndReloadsAfterAFailure() throws Exception {
        Intent intent = new Intent(app, PdfDisplayActivity.class)
                .putStringArrayListExtra(PdfDisplayActivity.PDFS, new ArrayList<>(Arrays.asList(base + "a.pdf", base + "b.pdf")));
        PdfDisplayActivity screen = Robolectric.buildActivity(PdfDisplayActivity.class, intent).setup().get();
        await(() -> pages(screen) == 3);
        // With a URL list the counter counts files, not pages: file 1 of 2, even though a.pdf has
        // three pages.
        assertEquals("1", screen.tv_pageno.getText().toString());
        assertEquals("2", screen.tv_amount.getText().toString());
        // A download is kept under URL.CACHE_PATH/downFiles by the file name from the URL.
        assertTrue(new File(URL.CACHE_PATH + "/downFiles/a.pdf").isFile());
        // Previous on the first file only shows the pdf_first_page toast, which is read after the
        // looper is idled.
        screen.bt_pre.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.pdf_first_page), ShadowToast.getTextOfLatestToast());

        // the second fails to come, then comes on reload
        screen.bt_next.performClick();
        // The counter moves to 2 at once, before b.pdf has arrived.
        assertEquals("2", screen.tv_pageno.getText().toString());
        // The first request for b.pdf got a 500, so the reload layout appears and the toast reads
        // pdf_connect_timeout.
        await(() -> screen.relayout.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.pdf_connect_timeout), ShadowToast.getTextOfLatestToast());
        screen.tv_reload.performClick();
        // Reload hides the retry layout straight away, before the second request completes.
        assertEquals(View.GONE, screen.relayout.getVisibility());
        // The second request for b.pdf succeeds, giving two pages.
        await(() -> pages(screen) == 2);
        assertEquals(View.VISIBLE, screen.container.getVisibility());
        // Next on the last file shows the pdf_last_page toast instead of going round.
        screen.bt_next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.pdf_last_page), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFileOfAJsonListComesOnReloadAfterAFailure() throws Exception {
        Intent intent = new Intent(app, PdfDisplayActivity.class)
                .putExtra(PdfDisplayActivity.PDFS_JSON, "[{\"title\":\"Plan\",\"url\":\"" + base + "b.pdf\"}]");
        PdfDisplayActivity screen = Robolectric.buildActivity(PdfDisplayActivity.class, intent).setup().get();
        // The first fetch of b.pdf fails here too, because this test's own counter starts at zero.
        await(() -> screen.relayout.getVisibility() == View.VISIBLE);
        screen.tv_reload.performClick();
        await(() -> pages(screen) == 2);
        assertEquals(View.VISIBLE, screen.container.getVisibility());
    }

    @Test
    public void pagesInsideTheOneFileOfAJsonListOrALocalFile() throws Exception {
        // Trace: the sys, fd and page parameters name the cached file,
        // CACHE_PATH/hr/<fd>/7-pdfview.pdf, as asserted below; the other parameters do not appear
        // in it.
        String url = base + "a.pdf?id=1&sys=hr&fd=2024&page=7&midea=1";
        Intent intent = new Intent(app, PdfDisplayActivity.class)
                .putExtra(PdfDisplayActivity.PDFS_JSON, "[{\"title\":\"Report\",\"url\":\"" + url + "\"}]");
        PdfDisplayActivity screen = Robolectric.buildActivity(PdfDisplayActivity.class, intent).setup().get();
        await(() -> pages(screen) == 3);
        // With a JSON list, the entry's title is shown in the toolbar.
        assertEquals("Report", ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
        File cached = new File(URL.CACHE_PATH + "/hr/2024/7-pdfview.pdf");
        assertTrue(cached.isFile());
        screen.bt_next.performClick();
        // With only one file, next pages inside the document, moving the PDFView to page index 1.
        assertEquals(1, ((PDFView) screen.container.getChildAt(0)).getCurrentPage());

        // a local file: the arrows go round
        intent = new Intent(app, PdfDisplayActivity.class).putExtra(PdfDisplayActivity.PDF_PATH, cached.getPath());
        // Opens the file cached above by its path, so no network is involved.
        PdfDisplayActivity local = Robolectric.buildActivity(PdfDisplayActivity.class, intent).setup().get();
        await(() -> pages(local) == 3);
        // For a local file the counter shows pages: 3 for a.pdf.
        assertEquals("3", local.tv_amount.getText().toString());
        local.bt_pre.performClick();
        // Previous from page 1 goes round to the last page, 3, and next from 3 goes back to 1.
        assertEquals("3", local.tv_pageno.getText().toString());
        local.bt_next.performClick();
        assertEquals("1", local.tv_pageno.getText().toString());
    }

    @Test
    public void anEmptyListHasNoFileToShow() {
        // An empty JSON array finishes the screen during setup.
        PdfDisplayActivity json = Robolectric.buildActivity(PdfDisplayActivity.class,
                new Intent(app, PdfDisplayActivity.class).putExtra(PdfDisplayActivity.PDFS_JSON, "[]")).setup().get();
        assertTrue(json.isFinishing());
        PdfDisplayActivity urls = Robolectric.buildActivity(PdfDisplayActivity.class,
                new Intent(app, PdfDisplayActivity.class).putStringArrayListExtra(PdfDisplayActivity.PDFS, new ArrayList<>())).setup().get();
        assertTrue(urls.isFinishing());
        // Only the latest toast can be read, so this checks the URL list; the JSON case is checked
        // by finishing alone.
        assertEquals(app.getString(R.string.file_err_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLocalFileThatFailedToOpenOpensOnReload() throws Exception {
        File file = new File(app.getCacheDir(), "local.pdf");
        Intent intent = new Intent(app, PdfDisplayActivity.class).putExtra(PdfDisplayActivity.PDF_PATH, file.getPath());
        // no file yet: the arrows have no document to page in
        PdfDisplayActivity missing = Robolectric.buildActivity(PdfDisplayActivity.class, intent).setup().get();
        // Gives the missing file time to fail before the arrows are pressed.
        shadowOf(Looper.getMainLooper()).idle();
        missing.bt_next.performClick();
        missing.bt_pre.performClick();
        // With no document open, the arrows change nothing and the counter stays at 1.
        assertEquals("1", missing.tv_pageno.getText().toString());

        // Only a PDF header is written, so the file exists but cannot open, and the reload layout
        // should appear.
        Files.write(file.toPath(), "%PDF-".getBytes());
        PdfDisplayActivity screen = Robolectric.buildActivity(PdfDisplayActivity.class, intent).setup().get();
        await(() -> screen.relayout.getVisibility() == View.VISIBLE);
        // The file is replaced with a valid two-page PDF before reload, so reload must read the
        // path again.
        Files.write(file.toPath(), pdf(2));
        screen.tv_reload.performClick();
        await(() -> pages(screen) == 2);
        assertEquals(View.VISIBLE, screen.container.getVisibility());
    }

    @Test
    public void aFileFromAServerOfAnUntrustedCertificateDoesNotCome() throws Exception {
        // a TLS server on a self-signed certificate, which the platform does not trust
        File keys = new File(app.getCacheDir(), "server.p12");
        // Runs the JDK's keytool to make an RSA key pair for CN=localhost, valid for one day, in
        // the keystore file that is loaded below as PKCS12; waitFor blocks until keytool has
        // finished.
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", keys.getPath(),
                "-storepass", "secret", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "1").start().waitFor();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(Files.newInputStream(keys.toPath()), "secret".toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source take the defaults; only the server's own
        // key is configured.
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        byte[] body = pdf(1);
        // Any path gets a one-page PDF, so a failure to load can only come from the TLS handshake.
        https.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        https.start();
        try {
            Intent intent = new Intent(app, PdfDisplayActivity.class).putStringArrayListExtra(PdfDisplayActivity.PDFS,
                    new ArrayList<>(Arrays.asList("https://localhost:" + https.getAddress().getPort() + "/c.pdf")));
            PdfDisplayActivity screen = Robolectric.buildActivity(PdfDisplayActivity.class, intent).setup().get();
            await(() -> screen.relayout.getVisibility() == View.VISIBLE);
            // No document was opened, so pages reports -1.
            assertEquals(-1, pages(screen));
        } finally {
            // Stopped in finally so that a failed assertion does not leave the HTTPS server
            // running.
            https.stop(0);
        }
    }

    /** The page count of the document shown, once it is open. */
    private static int pages(PdfDisplayActivity screen) {
        // getChildAt gives null when no PDFView has been added to the container.
        PDFView view = (PDFView) screen.container.getChildAt(0);
        // Both conditions are needed: a view present while bt_next is still disabled also counts
        // as -1.
        return view != null && screen.bt_next.isEnabled() ? view.getPageCount() : -1;
    }

    private static byte[] pdf(int pages) throws Exception {
        // Both resources close on return; save has already written the whole document into the
        // byte array.
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (int i = 0; i < pages; i++) {
                document.addPage(new PDPage());
            }
            document.save(out);
            return out.toByteArray();
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Fails after 10 s instead of looping forever.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // the downloader posts to the screen after a delay, on the looper's clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Also sleeps in real time, so background download threads get time between looper
            // advances.
            Thread.sleep(10);
        }
    }
}
