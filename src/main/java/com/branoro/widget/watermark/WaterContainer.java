package com.branoro.widget.watermark;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Lays a watermark over a view, as its foreground (any view from Android 6, a FrameLayout
 * always), and finds it again to print it on what is saved from that view.
 */
public final class WaterContainer {

    private WaterContainer() {
    }

    /**
     * Shows the text as the view's watermark; an empty text takes the watermark away.
     */
    public static void wrap(View view, String waterMark) {
        Drawable drawable = TextUtils.isEmpty(waterMark) ? null : new WaterMarkDrawable(waterMark);
        if (view instanceof FrameLayout) {
            ((FrameLayout) view).setForeground(drawable);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setForeground(drawable);
        }
    }

    /**
     * The watermark on the view, or null when it has none.
     */
    public static Drawable getWaterDrawable(View view) {
        Drawable drawable = null;
        if (view instanceof FrameLayout) {
            drawable = ((FrameLayout) view).getForeground();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            drawable = view.getForeground();
        }
        return drawable instanceof WaterMarkDrawable ? drawable : null;
    }
}
