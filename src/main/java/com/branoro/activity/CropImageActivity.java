package com.branoro.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.branoro.utils.TakePhotoUtil;
import com.drarezo.egxt.R;
import com.drarezo.log.MLog;
import com.drarezo.util.ToastUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The app's crop screen, which {@link TakePhotoUtil} starts by the action
 * {@code <package>.CropImageActivity}: the image of the extra "image-path" under a crop
 * frame of the ratio aspectX:aspectY, which a drag moves. Done writes the framed part (at outputX
 * by outputY when "scale" asks for it) as a JPEG in the crop folder and answers its path under the
 * same extra; cancel answers nothing.
 */
public class CropImageActivity extends McBaseActivity {
    public static final String EXTRA_IMAGE = "image-path";

    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        Bitmap image = BitmapFactory.decodeFile(getIntent().getStringExtra(EXTRA_IMAGE));
        if (image == null) {
            ToastUtils.showShort(this, R.string.file_err_not_found);
            finish();
            return;
        }
        cropView = findViewById(R.id.crop_image);
        cropView.setImage(image, getIntent().getIntExtra("aspectX", 1), getIntent().getIntExtra("aspectY", 1));
        findViewById(R.id.crop_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.crop_done).setOnClickListener(v -> done());
    }

    private void done() {
        Rect frame = cropView.frame;
        Bitmap cropped = Bitmap.createBitmap(cropView.image, frame.left, frame.top, frame.width(), frame.height());
        int outputX = getIntent().getIntExtra("outputX", 0);
        int outputY = getIntent().getIntExtra("outputY", 0);
        if (getIntent().getBooleanExtra("scale", false) && outputX > 0 && outputY > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        }
        String path = TakePhotoUtil.createCropImagePath();
        try (OutputStream out = new FileOutputStream(path)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            MLog.e(e);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_IMAGE, path));
        finish();
    }

    /**
     * The image fitted into the view, shaded outside the crop frame, which it keeps in the image's
     * pixels.
     */
    public static class CropView extends View {
        private final Paint shade = new Paint();
        private final Paint border = new Paint();
        final Rect frame = new Rect();
        Bitmap image;
        private float lastX, lastY;

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            shade.setColor(0x99000000);
            border.setColor(Color.WHITE);
            border.setStyle(Paint.Style.STROKE);
        }

        /**
         * The frame starts as the largest of the ratio that fits, in the middle.
         */
        void setImage(Bitmap image, int aspectX, int aspectY) {
            this.image = image;
            int width = Math.min(image.getWidth(), image.getHeight() * aspectX / aspectY);
            int height = width * aspectY / aspectX;
            frame.set(0, 0, width, height);
            frame.offset((image.getWidth() - width) / 2, (image.getHeight() - height) / 2);
            invalidate();
        }

        private float scale() {
            return Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (image == null) {
                return;
            }
            float scale = scale();
            int width = image.getWidth(), height = image.getHeight();
            canvas.translate((getWidth() - width * scale) / 2, (getHeight() - height * scale) / 2);
            canvas.scale(scale, scale);
            canvas.drawBitmap(image, 0, 0, null);
            canvas.drawRect(0, 0, width, frame.top, shade);
            canvas.drawRect(0, frame.bottom, width, height, shade);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, shade);
            canvas.drawRect(frame.right, frame.top, width, frame.bottom, shade);
            border.setStrokeWidth(2 / scale);
            canvas.drawRect(frame, border);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (image == null) {
                return false;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // the drag in the image's pixels, kept inside the image
                float scale = scale();
                int dx = Math.round((event.getX() - lastX) / scale);
                int dy = Math.round((event.getY() - lastY) / scale);
                dx = Math.max(-frame.left, Math.min(dx, image.getWidth() - frame.right));
                dy = Math.max(-frame.top, Math.min(dy, image.getHeight() - frame.bottom));
                frame.offset(dx, dy);
                lastX += dx * scale;
                lastY += dy * scale;
                invalidate();
            } else {
                lastX = event.getX();
                lastY = event.getY();
            }
            return true;
        }
    }
}
