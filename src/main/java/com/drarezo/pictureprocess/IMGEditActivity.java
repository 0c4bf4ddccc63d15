/*
 * Opens an image for finger drawing; callers start it for REQUEST_CODE through startForResult.
 * DoodleView keeps the drawing as one Path in the bitmap's own pixel coordinates. The same path
 * therefore serves both the on-screen overlay, drawn through the image matrix, and the final
 * render onto a copy of the full-size bitmap. Done saves that render as a JPEG in the cache
 * directory, optionally copies it to the gallery and returns RESULT_OK; on a write error the
 * screen stays open.
 */
package com.drarezo.pictureprocess;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.branoro.activity.McBaseActivity;
import com.branoro.utils.BitmapUtil;
import com.branoro.utils.GalleryUtil;
import com.drarezo.base.TipsDialogDelegate;
import com.drarezo.egxt.R;
import com.drarezo.log.MLog;

import java.io.File;
import java.io.IOException;

/**
 * Draws on an image with the finger. Done writes the drawn image to a new file, kept in the
 * gallery too when asked, and answers its path ("IMAGE_SAVE_PATH") and uri ("EXTRA_IMAGE_SAVE_URI").
 */
public class IMGEditActivity extends McBaseActivity {
    /**
     * Callers match this in onActivityResult, where the result carries EXTRA_IMAGE_SAVE_PATH and
     * EXTRA_IMAGE_SAVE_URI.
     */
    public static final int REQUEST_CODE = 1001;
    public static final String EXTRA_IMAGE_SAVE_PATH = "IMAGE_SAVE_PATH";
    public static final String EXTRA_IMAGE_SAVE_URI = "EXTRA_IMAGE_SAVE_URI";
    private static final String EXTRA_PATH = "path";
    private static final String EXTRA_SAVE_TO_GALLERY = "saveToGallery";
    private static final String EXTRA_DONE_TEXT = "doneText";

    private DoodleView doodle;

    /**
     * @param saveToGallery the drawn image goes to the gallery too
     * @param doneText      the done button's text; null: the default one
     */
    public static void startForResult(Activity activity, String path, boolean saveToGallery, String doneText) {
        activity.startActivityForResult(new Intent(activity, IMGEditActivity.class).putExtra(EXTRA_PATH, path)
                .putExtra(EXTRA_SAVE_TO_GALLERY, saveToGallery).putExtra(EXTRA_DONE_TEXT, doneText), REQUEST_CODE);
    }

    public static void startForResult(Activity activity, String path, String doneText) {
        startForResult(activity, path, false, doneText);
    }

    @Override
    public boolean hasActionbar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(Color.BLACK);
        // The file is decoded at full size, and both drawing and render work at this resolution.
        doodle = new DoodleView(this, BitmapFactory.decodeFile(getIntent().getStringExtra(EXTRA_PATH)));
        layout.addView(doodle);
        Button done = new Button(this);
        String doneText = getIntent().getStringExtra(EXTRA_DONE_TEXT);
        done.setText(TextUtils.isEmpty(doneText) ? getString(R.string.p_picture_edit_done) : doneText);
        done.setOnClickListener(v -> done());
        layout.addView(done, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        setContentView(layout);
    }

    private void done() {
        try {
            // The millisecond timestamp keeps file names apart between saves.
            File file = new File(getCacheDir(), "IMG_EDIT_" + System.currentTimeMillis() + ".jpg");
            BitmapUtil.saveBitmap(doodle.render(), file.getAbsolutePath());
            // The gallery copy is made from the saved file, after it has been written.
            if (getIntent().getBooleanExtra(EXTRA_SAVE_TO_GALLERY, false)) {
                GalleryUtil.saveImageToGallery(this, file.getAbsolutePath());
            }
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_IMAGE_SAVE_PATH, file.getAbsolutePath())
                    .putExtra(EXTRA_IMAGE_SAVE_URI, Uri.fromFile(file).toString()));
            finish();
        } catch (IOException e) {
            MLog.e(e);
            showTips(TipsDialogDelegate.TIPS_FAILED, getString(R.string.p_session_save_to_gallery_failed));
        }
    }

    /** The image, fitted to the view, with what the finger draws on it. */
    static class DoodleView extends ImageView {
        private final Bitmap bitmap;
        /**
         * Holds every stroke in bitmap coordinates; strokes are never cleared.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        DoodleView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            setImageBitmap(bitmap);
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            // The width is in bitmap pixels, since both drawing paths apply it in bitmap space; on
            // screen it scales with the image.
            paint.setStrokeWidth(8);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float[] point = {event.getX(), event.getY()};
            Matrix inverse = new Matrix();
            getImageMatrix().invert(inverse);
            // Maps the touch from view to bitmap coordinates: with the image scaled by 0.5 and
            // offset by (20, 0), a touch at (120, 50) becomes (200, 100).
            inverse.mapPoints(point);
            // A down event starts a new stroke; every other action, including up, extends the
            // current stroke with a straight segment.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                path.moveTo(point[0], point[1]);
            } else {
                path.lineTo(point[0], point[1]);
            }
            invalidate();
            // Returning true claims the gesture, so the view keeps getting move events.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.save();
            // The path is in bitmap space, so drawing it under the image matrix places it over the
            // shown image.
            canvas.concat(getImageMatrix());
            canvas.drawPath(path, paint);
            canvas.restore();
        }

        /** The image with the drawing, at the image's size. */
        Bitmap render() {
            // Makes a mutable copy, because a Canvas needs a mutable bitmap; the shown bitmap
            // stays untouched.
            Bitmap drawn = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            new Canvas(drawn).drawPath(path, paint);
            return drawn;
        }
    }
}
