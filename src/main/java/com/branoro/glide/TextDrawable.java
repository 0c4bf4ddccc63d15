/*
 * Draws a wrapped drawable at its intrinsic size, centred horizontally within the bounds, with one
 * line of text centred beneath it. The pair is centred vertically as a block of image height plus
 * text size. Alpha reaches both parts, but the colour filter reaches only the text.
 */
package com.branoro.glide;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

/** A picture with a line of text under it, both centred. */
public class TextDrawable extends Drawable {
    private final Drawable drawable;
    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextDrawable(Drawable drawable, String text, int color, int textSize) {
        this.drawable = drawable;
        this.text = text;
        paint.setColor(color);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // Example: with a bounds centre Y of 100, an image height of 40 and a text size of 20, top
        // is 100 - 30 = 70, the image spans 70..110 and the text baseline sits at 130.
        int top = bounds.centerY() - (h + (int) paint.getTextSize()) / 2;
        drawable.setBounds(bounds.centerX() - w / 2, top, bounds.centerX() + w / 2, top + h);
        drawable.draw(canvas);
        canvas.drawText(text, bounds.centerX(), top + h + paint.getTextSize(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        // The width fits whichever is wider, the image or the measured text.
        return Math.max(drawable.getIntrinsicWidth(), (int) paint.measureText(text));
    }

    @Override
    public int getIntrinsicHeight() {
        // draw puts the baseline one text size below the image, so the extra half text size here
        // lies below the baseline.
        return drawable.getIntrinsicHeight() + (int) (paint.getTextSize() * 1.5f);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
