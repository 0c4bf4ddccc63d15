/*
 * Tests the preview of already selected pictures under Robolectric. Setup writes two small PNGs to
 * the cache folder, sets the shared SelectionSpec singleton and packs the selection into the
 * intent's default bundle. Each test builds the activity from that intent. One test drives the
 * check, original-size and send controls; the other hands a page to the picture editor and feeds
 * the editor's result back to the preview.
 */
package com.drarezo.matisse.internal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarezo.matisse.R;
import com.drarezo.matisse.internal.entity.Item;
import com.drarezo.matisse.internal.entity.SelectionSpec;
import com.drarezo.matisse.internal.model.SelectedItemCollection;
import com.drarezo.matisse.internal.ui.widget.CheckView;
import com.drarezo.pictureprocess.IMGEditActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SelectedPreviewActivityTest {
    /**
     * Both items in order; the sent selection is compared against this list.
     */
    private final ArrayList<Item> selected = new ArrayList<>();
    private Intent intent;

    @Before
    public void pictures() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String name : new String[]{"a.png", "b.png"}) {
            File file = new File(app.getCacheDir(), name);
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
            // Each item claims 1572864 bytes, which is 1.5 × 1048576, so the size label shows
            // "1.5M".
            selected.add(new Item(Uri.fromFile(file), "image/png", 1572864));
        }
        // SelectionSpec is a singleton, so these values outlast the test; maxSelectable 2 lets
        // both items stay selected.
        SelectionSpec spec = SelectionSpec.getInstance();
        spec.countable = false;
        spec.maxSelectable = 2;
        spec.checkOrigin = true;
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(SelectedItemCollection.STATE_SELECTION, selected);
        intent = new Intent(app, SelectedPreviewActivity.class).putExtra(BasePreviewActivity.EXTRA_DEFAULT_BUNDLE, bundle);
    }

    @After
    public void tearDown() {
        // Glide.tearDown drops the Glide instance the previews used, so the next test starts with
        // a new one.
        Glide.tearDown();
    }

    @Test
    public void pagesUnselectsSelectsAndSendsTheSelection() {
        SelectedPreviewActivity preview = Robolectric.buildActivity(SelectedPreviewActivity.class, intent).setup().get();
        TextView apply = preview.findViewById(R.id.button_apply);
        CheckView check = preview.findViewById(R.id.check_view);
        assertEquals("Send (2)", apply.getText().toString());
        assertEquals("1.5M", ((TextView) preview.findViewById(R.id.size)).getText().toString());

        // On page 1 the first click unselects b, and the count drops to 1.
        preview.mPager.setCurrentItem(1);
        check.performClick();
        assertFalse(check.isChecked());
        assertEquals("Send (1)", apply.getText().toString());
        // With the limit lowered to 1 and a still selected, selecting b again is refused with a
        // toast and the box stays clear.
        SelectionSpec.getInstance().maxSelectable = 1;
        check.performClick();
        assertFalse(check.isChecked());
        assertEquals("You can select up to 1", ShadowToast.getTextOfLatestToast());
        SelectionSpec.getInstance().maxSelectable = 2;
        check.performClick();
        assertTrue(check.isChecked());
        assertEquals("Send (2)", apply.getText().toString());

        // Clicking the size label switches on the original option, which the result reports as
        // EXTRA_RESULT_ORIGINAL true.
        preview.findViewById(R.id.size).performClick();
        apply.performClick();
        assertTrue(preview.isFinishing());
        Intent result = shadowOf(preview).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertTrue(result.getBooleanExtra(BasePreviewActivity.EXTRA_RESULT_APPLY, false));
        assertTrue(result.getBooleanExtra(BasePreviewActivity.EXTRA_RESULT_ORIGINAL, false));
        List<Item> sent = result.getBundleExtra(BasePreviewActivity.EXTRA_RESULT_BUNDLE)
                .getParcelableArrayList(SelectedItemCollection.STATE_SELECTION);
        // b was removed and added back at the end, so the list is again a, b and equals the
        // original.
        assertEquals(selected, sent);
    }

    @Test
    public void sendsThePictureAsEdited() {
        SelectedPreviewActivity preview = Robolectric.buildActivity(SelectedPreviewActivity.class, intent).setup().get();
        preview.mPager.setCurrentItem(1);
        // The edit button starts the editor for a result and passes the current page's file path
        // as "path".
        preview.findViewById(R.id.button_edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(selected.get(1).uri.getPath(), edit.intent.getStringExtra("path"));

        IMGEditActivity editor = Robolectric.buildActivity(IMGEditActivity.class, edit.intent).setup().get();
        // The send button is found by position: it is the second child of the content view's first
        // child.
        Button done = (Button) ((ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals("Send", done.getText().toString());
        done.performClick();
        // Hands the editor's result code and intent to the preview, as if the editor had returned.
        shadowOf(preview).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertTrue(preview.isFinishing());
        Intent result = shadowOf(preview).getResultIntent();
        // The preview finishes with editSend set and a selection path that names an existing file.
        assertTrue(result.getBooleanExtra("editSend", false));
        assertTrue(new File(result.getStringExtra("extra_result_selection_path")).isFile());
    }
}
