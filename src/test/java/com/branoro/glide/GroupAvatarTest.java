package com.branoro.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.OrgSDK;
import com.branoro.core.impl.Organization;
import com.branoro.model.OrganizationUser;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.transition.Transition;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.MIMSdkOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import stubserver.ImService;
import stubserver.StubServer;

/** Avatars of the stand-in's team t1 (apptest1001, apptest1002, apptest1003) and people. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupAvatarTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StubServer server;
    private Application app;

    @Before
    public void start() throws Exception {
        System.setProperty("im.msgPort", "0");
        server = StubServer.start(0, data.newFolder());
        app = RuntimeEnvironment.getApplication();
        OrgSDK.init(app);
        OrgSDK.setOrgServerUrl("http://localhost:" + server.httpPort() + "/contacts/");
        // The message port is the one the server actually bound after starting on port 0.
        MIMClient.builder(app).appkey("egxt").msgServer("localhost").msgPort(ImService.of(server).msgPort()).init();
        MIMClient.connect(MIMSdkOption.builder().username("apptest1001").empId("e1").accessToken("token").build());
    }

    @After
    public void stop() {
        Glide.tearDown();
        MIMClient.disconnect();
        Organization.getInstance(app).redirect();
        server.stop();
    }

    /**
     * Up to 10 seconds, idling the main looper every 10 ms, then fails with "timed out".
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void aTeamsAvatarIsItsMembersAvatarsOnItsBackground() throws Exception {
        // apptest1002's photo is kept already; the others are nobody the organisation knows
        Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // A 64 x 64 red PNG written straight to the cache file named by the uid becomes that
        // member's kept photo.
        try (OutputStream out = new FileOutputStream(new File(FileCacheUtils.getCacheDiskFile(app), "apptest1002"))) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView view = new ImageView(app);
        view.layout(0, 0, 200, 200);
        // NONE and dontTransform make the view show the composed bitmap as drawn, not a cached or
        // resized copy.
        GlideApp.with(view).load(Uri.parse("mc://group?id=t1")).diskCacheStrategy(DiskCacheStrategy.NONE).dontTransform().into(view);
        await(() -> view.getDrawable() != null);

        Bitmap avatar = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Sample points are fractions of the width, so they hold at whatever size the bitmap came
        // out. For a width of 200: (4, 4) is background, (50, 150) lies in the bottom-left tile,
        // and (80, 33) lies in the top tile.
        int size = avatar.getWidth();
        // one tile on top (apptest1001, its initial), two below: apptest1002's photo on the left
        assertNear(0xFFDFE3E6, avatar.getPixel(size / 50, size / 50));
        assertNear(Color.RED, avatar.getPixel(size / 4, size * 3 / 4));
        // The top tile's fill must be the avatar background colour.
        assertNear(app.getColor(com.branoro.wrap.R.color.background_color_avatar), avatar.getPixel(size * 2 / 5, size / 6));
    }

    /**
     * Sums the absolute red, green and blue differences, ignores alpha, and passes below 30. For
     * example, 0xFFFF0000 against 0xFFF00A05 gives 15 + 10 + 5 = 30 and fails. The tolerance lets
     * small blending from scaling the tiles through.
     */
    private static void assertNear(int expected, int actual) {
        int distance = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), distance < 30);
    }

    @Test
    public void aProfileIsLoadedAsThePersonByUid() throws Exception {
        TextView name = new TextView(app);
        name.layout(0, 0, 100, 20);
        // as ConnectApplication.loadProfile asks for it
        GlideApp.with(name).as(OrganizationUser.class).load(McUri.toGetUserUri(null, "egxt", "bob"))
                .diskCacheStrategy(DiskCacheStrategy.NONE).dontTransform().dontAnimate()
                .into(new UserTarget<View>(name) {
                    @Override
                    public void onResourceReady(OrganizationUser user, Transition<? super OrganizationUser> transition) {
                        // The target writes the name into the view so that await can watch the
                        // text.
                        name.setText(user.getName());
                    }
                });
        await(() -> name.getText().length() > 0);
        assertEquals("李强", name.getText().toString());
    }
}
