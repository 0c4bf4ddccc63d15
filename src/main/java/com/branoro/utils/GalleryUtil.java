/*
 * Both overloads end in the same method. It checks that the file is an image, picks the copy's
 * extension from the decoded MIME type, and copies the bytes unchanged or redraws them under a
 * watermark. It then broadcasts the copy's URI to the media scanner.
 */
package com.branoro.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies images into the device's picture gallery (the public Pictures folder, in a folder named
 * after the app) and tells the media scanner, so gallery apps list them.
 */
public final class GalleryUtil {

    private GalleryUtil() {
    }

    public static String saveImageToGallery(Context context, String path) throws IOException {
        return saveImageToGallery(context, path, null);
    }

    /**
     * @param waterMark drawn over the whole image when not null
     * @return the path of the copy in the gallery
     */
    public static String saveImageToGallery(Context context, String path, Drawable waterMark) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the size and MIME type without loading pixels; a file that cannot be decoded
        // leaves the width at -1 and is rejected.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0) {
            throw new IOException("Not an image: " + path);
        }
        boolean png = "image/png".equals(options.outMimeType);
        // PNG stays .png. A GIF keeps .gif only when copied unchanged, because a watermarked one
        // is re-encoded by BitmapUtil as a single JPEG. Every other image is named .jpg.
        String extension = png ? ".png" : "image/gif".equals(options.outMimeType) && waterMark == null ? ".gif" : ".jpg";
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot make " + folder);
        }
        // The name is "IMG_" plus the current time in milliseconds plus the extension.
        File target = new File(folder, "IMG_" + System.currentTimeMillis() + extension);
        if (waterMark == null) {
            copy(new File(path), target);
        } else {
            // Decoded in full and copied to a mutable ARGB_8888 bitmap, because a Canvas can draw
            // only on a mutable bitmap.
            Bitmap bitmap = BitmapFactory.decodeFile(path).copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(bitmap);
            // Stretched over the whole image, so the drawable's own size is ignored.
            waterMark.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            waterMark.draw(canvas);
            BitmapUtil.saveBitmap(bitmap, target.getAbsolutePath());
            // Frees the copy's pixels once they have been written.
            bitmap.recycle();
        }
        // Without this broadcast, gallery apps would not list the new file until a later media
        // scan.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
        return target.getAbsolutePath();
    }

    private static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the file.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
