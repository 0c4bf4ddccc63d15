package com.drarezo.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Conversions between picture forms.
 */
public final class ConvertUtils {

    private ConvertUtils() {
    }

    /**
     * The drawable drawn on a new bitmap of its own size (never the drawable's own bitmap, so the
     * caller may recycle it).
     */
    public static Bitmap drawable2Bitmap(Drawable drawable) {
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
