package com.branoro.brcode.activity;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.branoro.commonui.util.WebHelper;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

/**
 * The scanner: the camera's picture, read for a QR or bar code. A web address found opens in the
 * app's web screen; other text is shown.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        setContentView(preview);
        // The camera needs the surface, so it opens only once surfaceCreated reports the surface
        // exists.
        preview.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // If the camera cannot be opened or previewed, the screen closes.
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The callback is cleared before release, so no frame reaches a released camera.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text;
        try {
            // The whole frame is read as luminance, sized by the current preview size, with no
            // crop or mirroring.
            text = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data, size.width,
                    size.height, 0, 0, size.width, size.height, false)))).getText();
        } catch (ReaderException notFound) {
            // No code in this frame, so the next frame is tried.
            return;
        } finally {
            reader.reset();
        }
        // Stops further frames, so a code is acted on only once.
        camera.setPreviewCallback(null);
        if (text.startsWith("http://") || text.startsWith("https://")) {
            WebHelper.intent(this).url(text).start();
            finish();
        } else {
            new AlertDialog.Builder(this).setMessage(text).setOnDismissListener(dialog -> finish()).show();
        }
    }
}
