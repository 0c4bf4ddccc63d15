/*
 * Tests GlideUtil's contact avatars and user lookups against the StubServer, whose data folder
 * holds the organisation's photos. Each load starts on a laid-out view, and await idles the main
 * looper until the view or target has its result. Avatars end up in FileCacheUtils' cache: a photo
 * under the uid, and, for a person without one, an initials image under the id prefixed by an
 * underscore. @After tears down Glide, resets the Organization instance and stops the server.
 */
package com.branoro.glide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.OrgSDK;
import com.branoro.core.impl.Organization;
import com.branoro.model.OrganizationUser;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GlideUtilTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private File dataDir;
    private StubServer server;
    private Application app;

    @Before
    public void start() throws Exception {
        // The folder is kept so the test can compare the cached avatar with the server's own photo
        // file.
        dataDir = data.newFolder();
        server = StubServer.start(0, dataDir);
        app = RuntimeEnvironment.getApplication();
        OrgSDK.init(app);
        OrgSDK.setOrgServerUrl("http://localhost:" + server.httpPort() + "/contacts/");
    }

    @After
    public void stop() {
        // Tearing Glide down keeps the next test from reusing this one's engine and caches.
        Glide.tearDown();
        Organization.getInstance(app).redirect();
        server.stop();
    }

    /**
     * Polls every 10 ms for up to 10 seconds, idling the main looper each pass so Glide's
     * main-thread callbacks run, and fails with "timed out" once the deadline passes.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private ImageView head(String uid) throws InterruptedException {
        ImageView view = new ImageView(app);
        // Glide waits for a target's size, so the view is laid out at 50 x 50 before loading.
        view.layout(0, 0, 50, 50);
        GlideUtil.createContactHead(view, uid);
        await(() -> view.getDrawable() != null);
        return view;
    }

    @Test
    public void avatarIsThePhotoElseTheInitialsAndIsKept() throws Exception {
        head("alice");
        // The cached file for alice must hold exactly the bytes of the server's photo.
        assertArrayEquals(Files.readAllBytes(new File(dataDir, "org/photos/alice.png").toPath()),
                Files.readAllBytes(FileCacheUtils.getIdFile(app, "alice").toPath()));

        head("bob");
        // bob has no photo, so his cache entry is the initials image, named with a leading
        // underscore.
        assertEquals("_bob", FileCacheUtils.getIdFile(app, "bob").getName());
        assertTrue(FileCacheUtils.getIdFile(app, "bob").length() > 0);
    }

    @Test
    public void anAvatarByEmployeeIdAloneFallsBackToTheInitialsToo() throws Exception {
        // bob (E002) has no photo
        ImageView view = new ImageView(app);
        view.layout(0, 0, 50, 50);
        // A user URI with empid and appkey alone still yields an initials avatar, cached as _E002.
        GlideApp.with(view).load(Uri.parse("mc://user?empid=E002&appkey=egxt")).into(view);
        await(() -> view.getDrawable() != null);
        assertTrue(new File(FileCacheUtils.getCacheDiskFile(app), "_E002").length() > 0);
    }

    @Test
    public void userTargetGetsThePersonByEmployeeId() throws Exception {
        TextView view = new TextView(app);
        view.layout(0, 0, 100, 20);
        OrganizationUser[] got = new OrganizationUser[1];
        // loadContactInfo resolves employee id E003 to a person and hands it to onResourceReady.
        // The one-slot array lets the callback set a value the test thread can read.
        GlideUtil.loadContactInfo(new UserTarget<View>(view) {
            @Override
            public void onResourceReady(OrganizationUser user, Transition<? super OrganizationUser> transition) {
                got[0] = user;
            }
        }, "E003", null, null);
        await(() -> got[0] != null);
        assertEquals("陈静", got[0].getCn());
    }
}
