/*
 * Draws a circle sized to the view: an outline when unchecked, or filled when checked with a tick
 * or, in countable mode, the selection number inside. setCheckedNum drives the countable mode and
 * derives the checked flag from the number, while setChecked drives the plain mode.
 */
package com.drarezo.matisse.internal.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round check: ticked, or (countable) the item's number in the selection; dimmed when disabled.
 */
public class CheckView extends View {
    /**
     * Sentinel for "no number": passing it to setCheckedNum unchecks the view.
     */
    public static final int UNCHECKED = Integer.MIN_VALUE;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean countable;
    private boolean checked;
    private int checkedNum = UNCHECKED;

    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Takes effect at the next redraw only, because it does not invalidate.
     */
    public void setCountable(boolean countable) {
        this.countable = countable;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setCheckedNum(int checkedNum) {
        this.checkedNum = checkedNum;
        // Any number other than UNCHECKED, zero included, counts as checked.
        checked = checkedNum != UNCHECKED;
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius leaves 2 px inside the smaller side, e.g. a 48x40 view gives 40 / 2 - 2 = 18.
        float r = Math.min(getWidth(), getHeight()) / 2f - 2;
        paint.setColor(checked ? 0xFF1E8AE8 : Color.WHITE);
        paint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
        if (checked) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(r);
            // The text size equals the radius, and lowering the baseline by r / 3 roughly centres
            // the glyph vertically.
            canvas.drawText(countable ? String.valueOf(checkedNum) : "\u2713", getWidth() / 2f, getHeight() / 2f + r / 3, paint);
        }
    }
}
