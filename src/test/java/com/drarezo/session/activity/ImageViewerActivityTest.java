/*
 * Runs ImageViewerActivity against a stub IM server held by the ImFixture rule, with an ImPeer
 * client as the other user sending to group t1. png builds the pictures that are uploaded, and
 * images has the peer post messages for them and returns the stored messages. host and fragment
 * give a launching screen, and viewer builds the viewer from the intent that previewImage left on
 * the host. page, choose and tap reach the current page and the action sheet, and each test sends
 * its messages before opening the viewer.
 */
package com.drarezo.session.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.ImFixture.await;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.SharedElementCallback;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.branoro.TestConnectApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.glide.McUri;
import com.branoro.glide.TextDrawable;
import com.drarezo.contacts.choose.ChooseActivity;
import com.drarezo.egxt.R;
import com.drarezo.favorites.Favorite;
import com.drarezo.favorites.Favorites;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.pictureprocess.IMGEditActivity;
import com.drarezo.session.ImUi;
import com.drarezo.session.chat.V5ChatActivity;
import com.drarezo.session.widget.biv.view.BigImageView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.ImFixture;
import stubserver.ImPeer;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestConnectApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewerActivityTest {
    /**
     * Plain 24-bit RGB with no alpha byte, as png writes colours with setRGB into a TYPE_INT_RGB
     * image.
     */
    private static final int BLUE = 0x0000FF;

    @Rule
    public ImFixture im = new ImFixture();

    /** A 400 pixel square of the colour, with a QR code of the text in it when there is one. */
    private static byte[] png(int rgb, String qr) throws Exception {
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        // The code is encoded at 300 by 300 and drawn with its top left at (50, 50), so pixel (60,
        // 60) reads code.get(10, 10).
        BitMatrix code = qr == null ? null : new QRCodeWriter().encode(qr, BarcodeFormat.QR_CODE, 300, 300);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 400; y++) {
                boolean dark = code != null && x >= 50 && y >= 50 && x < 350 && y < 350 && code.get(x - 50, y - 50);
                // Inside that 300 pixel square every pixel that is not dark is white, so the code
                // sits on white with the colour only as a 50 pixel border; without a code the
                // whole image is the colour.
                boolean light = code != null && x >= 50 && y >= 50 && x < 350 && y < 350;
                image.setRGB(x, y, dark ? 0 : light ? 0xFFFFFF : rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The peer's image messages in group t1 (with a text between), as stored here. */
    private IMMessage[] images(ImPeer peer, String... keys) throws Exception {
        for (String key : keys) {
            // Type 8 messages carry the file key and the 2048 byte size that later shows as
            // 2.00KB; a text follows each image, so no two images are neighbours.
            peer.request(ImFixture.send("t1", 8, "{\"fileKey\":\"" + key + "\",\"fname\":\"a.png\",\"fSize\":2048}"));
            peer.request(ImFixture.send("t1", 0, "hi"));
        }
        // Fetches both kinds, two per key, so with two keys the images sit at indexes 0 and 2, as
        // the first test uses them.
        return ImFixture.messages("t1", keys.length * 2);
    }

    /** An activity with a fragment, started from a session named "Project A". */
    private static AppCompatActivity host() {
        // The name extra is the session name that a favourite later records as its source.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class, new Intent().putExtra("name", "Project A")).setup().get();
        // commitNow adds the fragment at once, so fragment can find it by tag straight away.
        host.getSupportFragmentManager().beginTransaction().add(new Fragment(), "f").commitNow();
        return host;
    }

    private static Fragment fragment(AppCompatActivity host) {
        return host.getSupportFragmentManager().findFragmentByTag("f");
    }

    /**
     * The view previewImage animates from, matched by its tag and transition name, both image.
     */
    private static View shared(AppCompatActivity host) {
        View view = new View(host);
        view.setTag("image");
        view.setTransitionName("image");
        return view;
    }

    private static ImageViewerActivity viewer(AppCompatActivity host) {
        // Takes the next intent the host started, removing it from the queue, and runs a viewer
        // from it; it then waits for the pager's adapter, which may be set only after setup
        // returns.
        Intent intent = shadowOf(host).getNextStartedActivity();
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        await(() -> viewer.viewPager.getAdapter() != null);
        return viewer;
    }

    private static BigImageView page(ImageViewerActivity viewer) {
        // Pages are tagged with their title, so the current page is found by the title at the
        // current index; this is null while that page is not yet attached.
        View page = viewer.viewPager.findViewWithTag(viewer.viewPager.getAdapter().getPageTitle(viewer.viewPager.getCurrentItem()));
        return (BigImageView) page;
    }

    /** Opens the action sheet and taps the option. */
    private static void choose(ImageViewerActivity viewer, int option) {
        viewer.moreBtn.performClick();
        tap(viewer, option);
    }

    private static void tap(ImageViewerActivity viewer, int option) {
        // Idling first lets the sheet fragment tagged McActionSheet be added. Its view is measured
        // 480 wide and at most 2000 tall and laid out by hand, because a RecyclerView creates its
        // rows only on layout.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) viewer.getSupportFragmentManager().findFragmentByTag("McActionSheet").getView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        // Each row whose text matches the option's string is clicked, and idling again runs the
        // work the click posted.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i)).getText().equals(viewer.getString(option))) {
                list.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagesTheSessionsImagesShowsTheOriginalAndDropsARecalledOne() throws Exception {
        im.upload("/chat/a/red", png(0xFF0000, null));
        im.upload("/chat/a/blue", png(BLUE, null));
        try (ImPeer peer = new ImPeer(im.server, "apptest1002", "android")) {
            IMMessage[] messages = images(peer, "/chat/a/red", "/chat/a/blue");
            AppCompatActivity host = host();
            // Opens at the blue image's URI, built from its message id and file key, with an empty
            // transition callback.
            ImageViewerActivity.previewImage(host, shared(host), "t1",
                    McUri.toImageFileKeyUri(messages[2].getId(), "/chat/a/blue").build().toString(), new SharedElementCallback() {
                    });
            ImageViewerActivity viewer = viewer(host);
            assertEquals(2, viewer.viewPager.getAdapter().getCount());
            // Index 1 is blue: the pager holds the session's images in order, red first.
            assertEquals(1, viewer.viewPager.getCurrentItem());
            await(() -> page(viewer) != null && page(viewer).getImageView().getDrawable() != null && viewer.downloadBtn.getVisibility() == View.VISIBLE);
            // Only the thumbnail, the key with #tn1, is stored before the download, so the button
            // offers the original at its message size, 2048 bytes shown as 2.00KB.
            assertTrue(ImMessageFileHelper.isOk("/chat/a/blue#tn1"));
            assertFalse(ImMessageFileHelper.isOk("/chat/a/blue"));
            assertEquals(viewer.getString(R.string.check_origin_photo_tip, "2.00KB"), viewer.downloadBtn.getText().toString());

            // Downloading the original hides the button, stores the full file and switches the
            // page's Item to a path without thum=1.
            viewer.downloadBtn.performClick();
            await(() -> viewer.downloadBtn.getVisibility() == View.GONE);
            assertTrue(ImMessageFileHelper.isOk("/chat/a/blue"));
            assertFalse(((ImageViewerActivity.Item) ((View) page(viewer).getParent()).getTag()).path.contains("thum=1"));

            // Recalling the red message, messages[0], takes its page out of the open viewer.
            peer.request("{\"op\":\"recall\",\"mid\":\"" + messages[0].getMid() + "\",\"name\":\"Two\",\"subtype\":101}");
            await(() -> viewer.viewPager.getAdapter().getCount() == 1);
        }
    }

    @Test
    public void anImageTappedInTheChatOpensOnTheSessionsImages() throws Exception {
        try (ImPeer peer = new ImPeer(im.server, "apptest1002", "android")) {
            // No images are uploaded here: the test checks only which pages the viewer opens with.
            images(peer, "/chat/a/red", "/chat/a/blue");
            AppCompatActivity chat = Robolectric.buildActivity(V5ChatActivity.class,
                    new Intent().putExtra("sid", "t1").putExtra("name", "Project A")).setup().get();
            // the last of the rows that show an image
            ImUi.row(chat.findViewById(R.id.chat_list_view), R.id.text, chat.getString(R.string.p_session_subtext_image)).performClick();
            // peek leaves the intent queued so that viewer can take it from the chat.
            Intent opened = shadowOf(chat).peekNextStartedActivity();
            assertEquals("t1", opened.getStringExtra(ImageViewerActivity.SID_EXTRA));
            ImageViewerActivity viewer = viewer(chat);
            assertEquals(2, viewer.viewPager.getAdapter().getCount());
            // Both images of t1 are paged, and the viewer opens on the second, the one tapped.
            assertEquals(1, viewer.viewPager.getCurrentItem());
        }
    }

    @Test
    public void itsSheetSavesWithTheWatermarkForwardsKeepsEditsAndReadsTheQrCode() throws Exception {
        // Grants the IMAGE, IMAGE_SAVE and IMAGE_WATER_MARK access codes, each with value 1, which
        // the save with a watermark below depends on.
        ConfigBean.getInstance().config("user_contacts_user_access",
                "[{\"code\":\"IMAGE\",\"value\":\"1\"},{\"code\":\"IMAGE_SAVE\",\"value\":\"1\"},{\"code\":\"IMAGE_WATER_MARK\",\"value\":\"1\"}]");
        // Saving writes to public Pictures storage, so write permission is granted to the app.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        im.upload("/chat/a/qr", png(BLUE, "Meeting room 3"));
        IMMessage image;
        try (ImPeer peer = new ImPeer(im.server, "apptest1002", "android")) {
            // The peer closes after sending; the viewer needs only the stored message.
            image = images(peer, "/chat/a/qr")[0];
        }
        AppCompatActivity host = host();
        // This overload launches from the fragment rather than the activity, yet the intent is
        // still read from the host.
        ImageViewerActivity.previewImage(fragment(host), shared(host), "t1",
                McUri.toImageFileKeyUri(image.getId(), "/chat/a/qr").build().toString(), new SharedElementCallback() {
                });
        ImageViewerActivity viewer = viewer(host);

        choose(viewer, R.string.photo_view_action_more_save);
        // Saved images go into a folder under public Pictures named after the app's label.
        File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), viewer.getApplicationInfo().loadLabel(viewer.getPackageManager()).toString());
        await(() -> gallery.list() != null && gallery.list().length == 1);
        Bitmap saved = BitmapFactory.decodeFile(gallery.listFiles()[0].getPath());
        int[] pixels = new int[saved.getWidth() * saved.getHeight()];
        saved.getPixels(pixels, 0, saved.getWidth(), 0, 0, saved.getWidth(), saved.getHeight());
        // the faint grey text over the blue
        assertTrue(Arrays.stream(pixels).filter(p -> Color.red(p) < 60 && Color.green(p) < 60 && Color.blue(p) > 120 && Color.blue(p) < 215).count() > 20);

        choose(viewer, R.string.photo_view_action_more_transfer);
        await(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent forward = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ChooseActivity.class.getName(), forward.getComponent().getClassName());
        // The forward intent carries a message list with the viewed image first.
        assertEquals(image.getMid(), ((List<IMMessage>) forward.getSerializableExtra("messages")).get(0).getMid());

        choose(viewer, R.string.photo_view_action_more_star);
        Favorites favorites = Favorites.Companion.getInstance(viewer);
        // Starring saves one favourite, and the list is polled until it appears.
        await(() -> favorites.list(null, null).blockingFirst().size() == 1);
        Favorite favorite = favorites.list(null, null).blockingFirst().get(0);
        assertEquals("Project A", favorite.getFrom());
        assertEquals(image.getMid(), favorite.getMessage().getMid());

        choose(viewer, R.string.edit);
        await(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        assertEquals(IMGEditActivity.class.getName(), edit.getComponent().getClassName());
        // Editing hands over the path of an image file that already exists.
        assertTrue(new File(edit.getStringExtra("path")).isFile());

        viewer.moreBtn.performClick();
        // The QR entry is looked for only once the options count five, since tap clicks nothing if
        // the text is missing.
        await(() -> viewer.options.size() == 5);
        tap(viewer, R.string.photo_view_action_more_qr);
        // The QR result dialog shows the decoded text as its message.
        TextView text = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Meeting room 3", text.getText().toString());
    }

    @Test
    public void oneMessagesImageAndBurnAfterReading() throws Exception {
        im.upload("/chat/a/red", png(0xFF0000, null));
        IMMessage image;
        try (ImPeer peer = new ImPeer(im.server, "apptest1002", "android")) {
            image = images(peer, "/chat/a/red")[0];
        }
        AppCompatActivity host = host();
        // The single-message overload pages only that image, and its sheet has no star option.
        ImageViewerActivity.previewImage(fragment(host), shared(host), image);
        ImageViewerActivity viewer = viewer(host);
        assertEquals(1, viewer.viewPager.getAdapter().getCount());
        assertFalse(viewer.options.toString().contains(viewer.getString(R.string.photo_view_action_more_star)));
        await(() -> page(viewer) != null && page(viewer).getImageView().getDrawable() != null);
        View layout = (View) page(viewer).getParent();
        // Each step is an action and a y position at a fixed x of 100: down at 100, moves to 130
        // and 150, and up at 150, a 50 pixel drag.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 130}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_UP, 150}}) {
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], 100, step[1], 0));
        }
        assertEquals("a short drag puts the more button back", 1f, viewer.moreBtn.getAlpha(), 0);

        // With the burn flag and no shared view, the viewer shows a countdown of 10S, hides the
        // more button and sets FLAG_SECURE on its window.
        ImageViewerActivity.previewImage(fragment(host), null, image, true);
        ImageViewerActivity burning = viewer(host);
        await(() -> "10S".contentEquals(burning.nonTrackTips.getText()));
        assertEquals(View.GONE, burning.moreBtn.getVisibility());
        assertNotEquals(0, burning.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        // Advancing the main looper clock by ten seconds runs the countdown out, and the viewer
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await(burning::isFinishing);

        // Opening the same message again after it burned shows a TextDrawable instead of the
        // picture.
        ImageViewerActivity.previewImage(fragment(host), null, image, true);
        ImageViewerActivity read = viewer(host);
        await(() -> page(read) != null && page(read).getImageView().getDrawable() instanceof TextDrawable);
    }
}
