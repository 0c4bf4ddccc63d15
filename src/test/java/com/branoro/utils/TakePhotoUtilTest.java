/*
 * Walks TakePhotoUtil through gallery, camera and crop on a Robolectric activity, under
 * UtilTestApplication. Each step checks the intent started for a result and its request code. The
 * camera step writes a JPEG to the output URI the intent names and sends back RESULT_OK, so the
 * following startCropImage with an empty path copies that picture under URL.CROP_IMAGES_PATH. The
 * crop intent is then resolved to CropImageActivity and run twice, once pressing done and once
 * pressing cancel.
 */
package com.branoro.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.branoro.activity.CropImageActivity;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.UtilTestApplication;
import com.drarezo.egxt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = UtilTestApplication.class)
public class TakePhotoUtilTest {

    @Test
    public void picksFromTheGalleryTakesAPictureAndCropsIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity screen = shadowOf(activity);

        TakePhotoUtil.takeGallery(activity);
        ShadowActivity.IntentForResult gallery = screen.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals("image/*", gallery.intent.getType());
        assertEquals(TakePhotoUtil.REQUEST_CODE_GALLERY, gallery.requestCode);

        // The camera permission is granted first, so the next activity started is the capture
        // intent itself.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TakePhotoUtil.takePicture(activity);
        ShadowActivity.IntentForResult camera = screen.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(TakePhotoUtil.REQUEST_CODE_TAKE_PICTURE, camera.requestCode);
        // the camera app writes the picture where it is asked to, then answers
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 800 x 600 JPEG at quality 90 serves as the taken picture; its bytes are kept to
        // compare with the copy the crop step makes.
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] picture = jpeg.toByteArray();
        // The picture goes through the content resolver to the URI the capture intent named in
        // EXTRA_OUTPUT.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(picture);
        }
        // The result data is an empty Intent, so the crop step has to find the picture through the
        // output URI, not the result.
        screen.receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        // no path given: the picture just taken is cropped
        TakePhotoUtil.startCropImage(activity, "");
        ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
        // The crop screen is reached by an action built from the package name rather than by
        // class, and asked for a 500 x 500 output.
        assertEquals(activity.getPackageName() + ".CropImageActivity", crop.intent.getAction());
        assertEquals(TakePhotoUtil.REQUEST_CODE_CROP_IMAGE, crop.requestCode);
        // image-path names the copy, which must sit directly in CROP_IMAGES_PATH and match the
        // taken JPEG byte for byte.
        File taken = new File(crop.intent.getStringExtra("image-path"));
        assertEquals(new File(URL.CROP_IMAGES_PATH), taken.getParentFile());
        assertArrayEquals(picture, Files.readAllBytes(taken.toPath()));
        assertEquals(500, crop.intent.getIntExtra("outputX", 0));
        assertEquals(500, crop.intent.getIntExtra("outputY", 0));

        // the app's crop screen: done answers the framed square at 500 x 500, cancel nothing
        assertEquals(CropImageActivity.class.getName(), activity.getPackageManager().resolveActivity(crop.intent, 0).activityInfo.name);
        // Built with the crop intent, the activity reads image-path and both output sizes from it.
        CropImageActivity cropping = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        cropping.findViewById(R.id.crop_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropping).getResultCode());
        BitmapFactory.Options cropped = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the width and height, so the result file is checked
        // without decoding its pixels.
        cropped.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(shadowOf(cropping).getResultIntent().getStringExtra("image-path"), cropped);
        assertEquals(500, cropped.outWidth);
        assertEquals(500, cropped.outHeight);
        // A fresh instance is built from the same intent, since the first has already answered.
        CropImageActivity cancelled = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        cancelled.findViewById(R.id.crop_cancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertNull(shadowOf(cancelled).getResultIntent());
    }
}
