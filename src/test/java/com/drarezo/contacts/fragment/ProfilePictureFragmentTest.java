/*
 * Exercises ProfilePictureFragment as an avatar viewer inside a bare AppCompatActivity. OrgSDK is
 * pointed at a StubServer started per test. Setup starts the server in a temporary folder, sets
 * the organisation URL, logs in and initialises the IM client. Teardown resets Glide, calls
 * redirect on Organization and stops the server, so nothing carries into the next test. The test
 * shows the picture by uid, closes it with a tap, shows it again and saves it through the
 * long-press action sheet. Each wait uses a polling helper that also drains the main looper.
 */
package com.drarezo.contacts.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.branoro.OrgSDK;
import com.branoro.commonui.UtilTestApplication;
import com.branoro.core.impl.Organization;
import com.bumptech.glide.Glide;
import com.drarezo.egxt.R;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.AndroidManager;
import com.drarezo.muc.api.MucLogins;
import com.drarezo.widget.dialog.McActionSheet;
import com.github.chrisbanes.photoview.PhotoView;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = UtilTestApplication.class)
public class ProfilePictureFragmentTest {

    /**
     * Gives the server a new data folder for each test, deleted when the test ends.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StubServer server;

    @Before
    public void start() throws Exception {
        // Port 0 takes a free port, and httpPort then reports the one actually bound.
        server = StubServer.start(0, data.newFolder());
        OrgSDK.init(RuntimeEnvironment.getApplication());
        // The organisation base URL has to carry this run's port, which differs from run to run.
        OrgSDK.setOrgServerUrl("http://localhost:" + server.httpPort() + "/contacts/");
        MucLogins.login(RuntimeEnvironment.getApplication(), "{\"uid\":\"alice\",\"empId\":\"E001\"}");
        MIMClient.builder(RuntimeEnvironment.getApplication()).appkey("egxt").init();
    }

    @After
    public void stop() {
        // Glide.tearDown drops Glide's process-wide instance, so the next test's application
        // builds its own.
        Glide.tearDown();
        Organization.getInstance(RuntimeEnvironment.getApplication()).redirect();
        server.stop();
    }

    /**
     * Polls done for up to 10000 ms, draining the main looper between checks. Once the deadline
     * passes, the assert fails with "timed out".
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the tasks posted to the main looper, such as results delivered back from
            // background loads.
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep lets background threads progress between polls.
            Thread.sleep(10);
        }
    }

    @Test
    public void theAvatarClosesOnATapAndIsSavedOnALongPress() throws Exception {
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        // The avatar the viewer opens from is an ImageView inside a plain FrameLayout set as the
        // content.
        FrameLayout screen = new FrameLayout(host);
        host.setContentView(screen);
        ImageView avatar = new ImageView(host);
        screen.addView(avatar);
        ProfilePictureFragment viewer = new ProfilePictureFragment();

        // Idling after showById attaches the fragment, so its PhotoView can be found through the
        // host.
        viewer.showById(avatar, "alice");
        shadowOf(Looper.getMainLooper()).idle();
        PhotoView photo = host.findViewById(R.id.iv_profile_picture);
        // The drawable appears only once the image load completes, so the tap below acts on a
        // loaded picture.
        await(() -> photo.getDrawable() != null);
        photo.performClick();
        // A single tap on the photo closes the viewer.
        assertFalse(ProfilePictureFragment.Companion.isShown(host));

        // isShown is already true right after the second showById, before any looper idle.
        viewer.showById(avatar, "alice");
        assertTrue(ProfilePictureFragment.Companion.isShown(host));
        // Granted before the long press, which leads to writing the picture to external storage.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        photo.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The long press shows an McActionSheet under that tag, whose root view is a RecyclerView
        // of actions.
        RecyclerView items = (RecyclerView) ((McActionSheet) host.getSupportFragmentManager().findFragmentByTag("McActionSheet")).getView();
        // A RecyclerView creates rows only during layout. Measuring it and laying it out at
        // 500x500 makes the first row exist for the click.
        items.measure(0, 0);
        items.layout(0, 0, 500, 500);
        // The first row of the sheet is the save action.
        items.getChildAt(0).performClick();
        // Saving completes asynchronously and reports through a toast, so the test polls for it.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Saved to the album", ShadowToast.getTextOfLatestToast());
        // The file is named after the uid under profile in AndroidManager's recFileDir, and a
        // non-zero length shows bytes were written.
        assertTrue(new File(AndroidManager.get().recFileDir(), "profile/alice.png").length() > 0);
        // The viewer is closed again once the save is done.
        assertFalse(ProfilePictureFragment.Companion.isShown(host));
    }
}
