/*
 * Drives RxPermissionsUtils through RxPermissions' headless fragment on a Robolectric activity. A
 * first CAMERA request, made through a wrapping context, starts the system permission dialog and
 * emits nothing until the fragment is handed a denial. Once the permission is granted, a second
 * request emits true at once and opens no dialog.
 */
package com.branoro.common.sdk.util.rxpermissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import com.tbruyelle.rxpermissions2.RxPermissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RxPermissionsUtilsTest {

    @Test
    public void asksTheUserOnlyForWhatIsNotGrantedAndEmitsTheAnswer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> answers = new ArrayList<>();

        // A view's context wraps the screen.
        RxPermissionsUtils.request(new ContextWrapper(activity), Manifest.permission.CAMERA).subscribe(answers::add);
        // Nothing is emitted while the dialog is still open.
        assertEquals(0, answers.size());
        // The system's permission dialog is asked for through the headless fragment.
        ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
        String[] asked = dialog.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked);
        RxPermissions.RxPermissionsFragment fragment =
                (RxPermissions.RxPermissionsFragment) activity.getFragmentManager().findFragmentByTag("RxPermissions");
        // Handing the fragment the dialog's own request code and names, with PERMISSION_DENIED,
        // completes the request as false.
        fragment.onRequestPermissionsResult(dialog.requestCode, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(false, answers.get(0));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With the permission already granted, the answer arrives synchronously and lands in
        // answers at index 1.
        RxPermissionsUtils.getInstance(activity).request(Manifest.permission.CAMERA).subscribe(answers::add);
        assertEquals(true, answers.get(1));
        // A granted permission is not asked for again, so no activity was started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
