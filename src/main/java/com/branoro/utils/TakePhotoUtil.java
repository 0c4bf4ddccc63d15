/*
 * Starts the system gallery picker, the camera and the in-app crop screen through
 * startActivityForResult, each with an Activity and a BaseFragment variant that differ only in
 * which object launches the intent and supplies the context. Callers tell the results apart by the
 * three request codes. The camera path first requests CAMERA permission through
 * RxPermissionsUtils, then asks the camera to write to a timestamped jpg under
 * URL.CROP_IMAGES_PATH, exposed through FileProvider7. Because that path is not returned to the
 * caller, the public crop entry points fall back to the most recently modified file in the same
 * directory when given an empty path. copyStream is an unrelated standalone helper.
 */
package com.branoro.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.drarezo.base.BaseFragment;
import com.drarezo.log.MLog;
import com.drarezo.util.FileProvider7;
import com.branoro.activity.CropImageActivity;
import com.branoro.common.sdk.util.URL;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.wrap.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Desc: 裁剪工具 调用头像裁剪
 */

public class TakePhotoUtil {

    /**
     * Distinct codes let the caller's onActivityResult tell gallery, camera and crop results
     * apart.
     */
    public final static int REQUEST_CODE_GALLERY = 0x1001;
    public final static int REQUEST_CODE_TAKE_PICTURE = 0x1002;
    public final static int REQUEST_CODE_CROP_IMAGE = 0x1003;

    /**
     * An implicit action built from the package name, so the crop intent resolves only if an
     * activity declares an intent filter for this action.
     */
    private final static String INTENT_ACTION_CROP_IMAGE_ACTIVITY = URL.APP_PACKAGE_NAME + ".CropImageActivity";


    public static void takeGallery(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            // Any failure, including no app that handles ACTION_PICK, is logged and swallowed, so
            // the caller simply receives no result.
            activity.startActivityForResult(intent, REQUEST_CODE_GALLERY);
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    public static void takeGallery(BaseFragment fragment) {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            fragment.startActivityForResult(intent, REQUEST_CODE_GALLERY);
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    public static String createCropImagePath() {
        // The name is the current time in milliseconds, such as 12345.jpg, so two calls in the
        // same millisecond produce the same path.
        return String.format(Locale.getDefault(), URL.CROP_IMAGES_PATH + File.separator + "%d.jpg",
                System.currentTimeMillis());
    }

    @SuppressLint("CheckResult")
    public static void takePicture(final Activity activity) {
        // The callback runs once the permission request resolves; when it is denied only a toast
        // is shown and no intent is started.
        RxPermissionsUtils.request(activity, Manifest.permission.CAMERA).subscribe(granted -> {
                    if (granted) {
                        String orgPath = createCropImagePath();
                        try {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // EXTRA_OUTPUT makes the camera write the full image to this file; the
                            // path is kept only here, hence the crop fallback to the newest file.
                            Uri uri = FileProvider7.getUriForFile(activity, new File(orgPath));
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            intent.putExtra("return-data", true);
                            activity.startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
                        } catch (ActivityNotFoundException e) {
                            MLog.e(e);
                        }
                    } else {
                        Toast.makeText(activity.getApplicationContext(), R.string.permission_camera_failed, Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    @SuppressLint("CheckResult")
    public static void takePicture(final BaseFragment fragment) {
        RxPermissionsUtils.request(fragment.getContext(), Manifest.permission.CAMERA).subscribe(granted -> {
            if (granted) {
                String orgPath = createCropImagePath();
                try {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri uri = FileProvider7.getUriForFile(fragment.getContext(), new File(orgPath));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.putExtra("return-data", true);
                    fragment.startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
                } catch (ActivityNotFoundException e) {
                    MLog.e(e);
                }
            } else {
                Toast.makeText(fragment.getContext(), R.string.permission_camera_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void startCropImage(Activity activity, String path) {
        if (TextUtils.isEmpty(path)) {
            // An empty path is taken to mean the photo just written by takePicture, found as the
            // newest file in the crop directory.
            File file = lastFileModified(URL.CROP_IMAGES_PATH);
            if (null != file) {
                path = file.getPath();
            }
        }

        if (!TextUtils.isEmpty(path)) {
            startCropImage(activity, false, path);
        } else {
            // Reached when the path was empty and the directory was missing or had no files.
            MLog.e("Crop image path is null");
        }
    }

    public static void startCropImage(BaseFragment fragment, String path) {
        if (TextUtils.isEmpty(path)) {
            File file = lastFileModified(URL.CROP_IMAGES_PATH);
            if (null != file) {
                path = file.getPath();
            }
        }

        if (!TextUtils.isEmpty(path)) {
            startCropImage(fragment, false, path);
        } else {
            MLog.e("Crop image path is null");
        }
    }

    /**
     * 获取最后一次修改时间的文件
     */
    private static File lastFileModified(String dir) {
        File fl = new File(dir);
        // The filter excludes subdirectories; listFiles returns null when the directory does not
        // exist or is not a directory.
        File[] files = fl.listFiles(File::isFile);
        if (files == null) {
            return null;
        }
        // Starting at Long.MIN_VALUE lets any file win, even one whose lastModified is 0; on ties
        // the first listed file is kept, and an empty directory yields null.
        long lastMod = Long.MIN_VALUE;
        File choice = null;
        for (File file : files) {
            if (file.lastModified() > lastMod) {
                choice = file;
                lastMod = file.lastModified();
            }
        }
        return choice;
    }

    private static void startCropImage(Activity activity, Boolean roundOutput, String path) {
        // Both public overloads pass false, so crops always take the fixed-size branch.
        Intent intent = buildCropImage(roundOutput, path);
        activity.startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    private static void startCropImage(BaseFragment fragment, Boolean roundOutput, String path) {
        Intent intent = buildCropImage(roundOutput, path);
        fragment.startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    private static Intent buildCropImage(boolean roundOutput, String path) {
        Intent intent = new Intent(INTENT_ACTION_CROP_IMAGE_ACTIVITY);
        // 输入的图像
        intent.putExtra(CropImageActivity.EXTRA_IMAGE, path);
        intent.putExtra("scale", true);
        // 输出图像是圆形吗？
        if (roundOutput) {
            // A round output requests a 1:1 aspect and no fixed output size.
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        } else {
            // 否则使用固定的宽高比
            intent.putExtra("aspectX", 2);
            intent.putExtra("aspectY", 2);
            // 输出图像尺寸
            intent.putExtra("outputX", 500);
            intent.putExtra("outputY", 500);
        }
        return intent;
    }

    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        // Copies in 1024-byte chunks until read returns -1; neither stream is flushed or closed
        // here, so the caller still owns both.
        byte[] data = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(data)) != -1)
            output.write(data, 0, bytesRead);
    }
}
