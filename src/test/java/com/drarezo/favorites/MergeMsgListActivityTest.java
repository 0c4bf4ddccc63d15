/*
 * Drives the merged-message list screen end to end. It builds one merged record whose body is a
 * JSON list of nine inner messages, one per sub-type plus a nested merge, opens the screen through
 * the companion start method, and checks what each row shows. The image and voice bytes are
 * uploaded before the screen opens so those rows can load them. The test waits for the adapter
 * count and for both media loads, then forces a tall measure and layout so every row exists as a
 * child. Clicking the nested merge row must start another instance of the same screen.
 */
package com.drarezo.favorites;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.ImFixture.await;

import android.app.Activity;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.TestConnectApplication;
import com.drarezo.egxt.R;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType.SubType;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.session.widget.McAudioView;
import com.drarezo.session.widget.RichTextView;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import stubserver.ImFixture;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestConnectApplication.class)
public class MergeMsgListActivityTest {
    /**
     * The rule supplies upload, which stores bytes under the file keys that the image, audio and
     * rich-text bodies refer to.
     */
    @Rule
    public ImFixture im = new ImFixture();

    /**
     * Every inner message uses session "t1" and sender name "Two", so the source column reads
     * "Two" and the nested row's lines start with "Two:".
     */
    private static IMMessage message(SubType type, String body) {
        IMMessage message = new IMMessage("t1", MessageType.MESSAGE_CHAT, type, body);
        message.setFName("Two");
        return message;
    }

    /**
     * Gson serialises the messages into a JSON array that becomes the merge body; the screen reads
     * it back as elements, which is why the nested record later reports 2.
     */
    private static IMMessage merge(IMMessage... messages) {
        return message(SubType.MESSAGE_CHAT_MERGE, new Gson().toJson(Arrays.asList(messages)));
    }

    @Test
    public void eachKindOfMessageIsDrawnAndANestedMergeOpensItsOwnList() throws Exception {
        // A real 300 by 300 PNG is encoded so the image row gets bytes it can decode; the voice
        // bytes only need to exist.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "png", png);
        im.upload("/chat/a/pic", png.toByteArray());
        im.upload("/chat/a/voice", new byte[]{1, 2, 3});
        IMMessage nested = merge(message(SubType.MESSAGE_CHAT_COMMON, "inner one"), message(SubType.MESSAGE_CHAT_COMMON, "inner two"));
        // Row order is fixed by this list: 0 text, 1 image, 2 audio, 3 file, 4 share, 5 location,
        // 6 rich text, 7 nested merge, 8 sticker, and every getChildAt index below depends on it.
        IMMessage record = merge(message(SubType.MESSAGE_CHAT_COMMON, "hello"),
                message(SubType.MESSAGE_CHAT_IMAGE, "{\"fileKey\":\"/chat/a/pic\",\"fname\":\"pic.png\"}"),
                message(SubType.MESSAGE_CHAT_AUDIO, "{\"fileKey\":\"/chat/a/voice\",\"duration\":3}"),
                message(SubType.MESSAGE_CHAT_FILE, "{\"fileKey\":\"/chat/a/plan.doc\",\"fname\":\"plan.doc\",\"fSize\":10}"),
                message(SubType.MESSAGE_CHAT_SHARE, "{\"title\":\"Docs\",\"url\":\"http://localhost/docs\"}"),
                message(SubType.MESSAGE_CHAT_LOCATION, "{\"latitude\":1.5,\"longitude\":2.5,\"desc\":\"Room 3\"}"),
                message(SubType.MESSAGE_CHAT_RICHTEXT, "[{\"type\":\"text\",\"text\":\"see\"},{\"type\":\"image\",\"fileKey\":\"/chat/a/pic\"}]"),
                nested,
                message(SubType.MESSAGE_CHAT_STICKER, "{}"));

        // A plain activity calls start so the intent it fires can be taken from its shadow and
        // used to build the real screen with that record.
        Activity chat = Robolectric.setupActivity(Activity.class);
        MergeMsgListActivity.Companion.start(chat, "Project A", record);
        MergeMsgListActivity list = Robolectric.buildActivity(MergeMsgListActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.list);
        await(() -> rows.getAdapter().getItemCount() == 9);

        assertEquals("Two", text(rows.getChildAt(0), R.id.source));
        assertEquals("hello", text(rows.getChildAt(0), R.id.description));
        ImageView image = rows.getChildAt(1).findViewById(R.id.icon);
        McAudioView audio = rows.getChildAt(2).findViewById(R.id.audio_view);
        // The image and audio load off the main path, so the test waits for both before laying out
        // and reading them.
        await(() -> image.getDrawable() != null && audio.isEnabled());
        // Measuring 480 wide with up to 6000 px of height lets the RecyclerView lay out all nine
        // rows, so child indices equal adapter positions; a short height would leave later rows
        // unbound.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 480, rows.getMeasuredHeight());
        assertEquals(9, rows.getChildCount());
        // The body's duration of 3 goes through the duration string resource, so the expected text
        // is built the same way.
        assertEquals(list.getString(R.string.p_session_audio_duration, 3), audio.getText().toString());
        assertEquals("plan.doc", text(rows.getChildAt(3), R.id.name));
        // An fSize of 10 is shown as "10B".
        assertEquals("10B", text(rows.getChildAt(3), R.id.size));
        assertEquals("Docs", text(rows.getChildAt(4), R.id.description));
        assertEquals("Room 3", text(rows.getChildAt(5), R.id.name));
        // The rich-text body has two parts, a text and an image, so the view holds two children.
        assertEquals(2, ((RichTextView) rows.getChildAt(6).findViewById(R.id.rich_text)).getChildCount());
        ConstraintLayout lines = rows.getChildAt(7).findViewById(R.id.container);
        // The container's second child holds the first inner line in "sender:body" form, here
        // "Two:inner one".
        assertEquals("Two:inner one", ((TextView) lines.getChildAt(1)).getText().toString());
        assertEquals(View.GONE, lines.getChildAt(3).getVisibility());
        // The sticker body "{}" has no text, so the row shows the sticker subtext resource.
        assertEquals(list.getString(R.string.p_session_subtext_sticker), text(rows.getChildAt(8), R.id.description));

        // The click must fire an intent for this same screen whose "message" extra carries the
        // nested record with its two inner messages.
        rows.getChildAt(7).performClick();
        Intent inner = shadowOf(list).getNextStartedActivity();
        assertEquals(MergeMsgListActivity.class.getName(), inner.getComponent().getClassName());
        assertEquals(2, ((IMMessage) inner.getSerializableExtra("message")).getElementMergeMsg().size());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
