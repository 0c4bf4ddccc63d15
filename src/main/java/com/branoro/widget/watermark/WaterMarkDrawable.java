/*
 * Paints one text as a tiled, tilted watermark over its bounds. Rows are laid out across a square
 * centred on the bounds, with a side equal to the bounds' diagonal. The canvas is then rotated
 * about the centre and clipped, so the tilted tiling still fills every corner, and alternate rows
 * are shifted by half a step. Alpha and colour filter go straight to the single paint used for
 * every copy.
 */
package com.branoro.widget.watermark;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * A watermark: its text in faint grey, tilted, repeated over the whole bounds.
 */
public class WaterMarkDrawable extends Drawable {
    /**
     * Negative, so in screen coordinates the rows climb from lower left to upper right.
     */
    private static final float DEGREES = -25;

    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaterMarkDrawable(String text) {
        this.text = text;
        // Black at alpha 0x1A (26 of 255); a later setAlpha replaces this alpha rather than
        // scaling it.
        paint.setColor(0x1A000000);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, Resources.getSystem().getDisplayMetrics()));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float stepX = paint.measureText(text) + paint.getTextSize() * 4;
        // Copies sit four text sizes apart and rows six text sizes apart; at a 42px text size
        // stepY is 252px, and a 1080x1920 bound has a diagonal near 2203px, so about nine rows are
        // drawn.
        float stepY = paint.getTextSize() * 6;
        // The tilted rows must still cover the corners, so they run over the diagonal's length.
        float diagonal = (float) Math.hypot(bounds.width(), bounds.height());
        // Saved and restored so the clip and rotation do not leak into whatever else is drawn on
        // this canvas afterwards.
        canvas.save();
        canvas.clipRect(bounds);
        canvas.rotate(DEGREES, bounds.centerX(), bounds.centerY());
        int row = 0;
        for (float y = bounds.centerY() - diagonal / 2; y < bounds.centerY() + diagonal / 2; y += stepY, row++) {
            float shift = row % 2 == 0 ? 0 : stepX / 2;
            // Odd rows start half a step further left so their shift leaves no gap at the left
            // edge.
            for (float x = bounds.centerX() - diagonal / 2 - shift; x < bounds.centerX() + diagonal / 2; x += stepX) {
                canvas.drawText(text, x, y, paint);
            }
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
