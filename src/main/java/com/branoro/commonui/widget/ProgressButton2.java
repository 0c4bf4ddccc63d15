/*
 * A text button that paints a progress fill behind its text. setProgress stores a percentage and
 * redraws. setState clears the fill for the start state and the done state.
 */
package com.branoro.commonui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A button that fills with its progress (0-100) while an app downloads. State 0 is "can start",
 * 3 is "done" (no fill).
 */
public class ProgressButton2 extends AppCompatTextView {

    private final Paint fill = new Paint();
    private int progress;
    private int state;

    public ProgressButton2(Context context, AttributeSet attrs) {
        super(context, attrs);
        fill.setColor(0x331E88E5);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setState(int state) {
        this.state = state;
        if (state == 0 || state == 3) {
            setProgress(0);
        }
    }

    public void setCurrentText(int resId) {
        setText(resId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fill is drawn first so the text lies over it. For example, a 200 px wide button at
        // progress 40 fills 80 px.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), fill);
        super.onDraw(canvas);
    }
}
