package com.branoro.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.UtilTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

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

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TakePhotoUtil.takePicture(activity);
        ShadowActivity.IntentForResult camera = screen.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(TakePhotoUtil.REQUEST_CODE_TAKE_PICTURE, camera.requestCode);
        // the camera app writes the picture where it is asked to, then answers
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(picture);
        }
        screen.receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        // no path given: the picture just taken is cropped
        TakePhotoUtil.startCropImage(activity, "");
        ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
        assertEquals(activity.getPackageName() + ".CropImageActivity", crop.intent.getAction());
        assertEquals(TakePhotoUtil.REQUEST_CODE_CROP_IMAGE, crop.requestCode);
        File taken = new File(crop.intent.getStringExtra("image-organizationUser"));
        assertEquals(new File(URL.CROP_IMAGES_PATH), taken.getParentFile());
        assertArrayEquals(picture, Files.readAllBytes(taken.toPath()));
        assertEquals(500, crop.intent.getIntExtra("outputX", 0));
        assertEquals(500, crop.intent.getIntExtra("outputY", 0));
    }
}
