/*
 * Lets a downward drag take touches from the content and move the first child with the finger,
 * shrinking it as it goes. onInterceptTouchEvent records the down point and claims the gesture
 * once it is mostly downward and past the touch slop. onTouchEvent then moves and scales the child
 * and reports each step to the listener. On release it either dismisses or animates the child
 * back.
 */
package com.drarezo.session.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Its content can be dragged down: it follows the finger, shrinking, and a drag past a quarter of
 * the height dismisses it, a shorter one puts it back.
 */
public class DismissFrameLayout extends FrameLayout {

    public interface OnDismissListener {
        /** The drag moved on: scale is how much smaller the content got since the last call. */
        void onScaleProgress(float scale);

        void onDismiss();

        void onCancel();
    }

    private final int touchSlop;
    private OnDismissListener dismissListener;
    private float downX;
    private float downY;
    private float lastScale = 1;

    public DismissFrameLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
            // Reset for each gesture, so the first progress report measures from full size.
            lastScale = 1;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = event.getRawY() - downY;
            // Claims only a downward move longer than the touch slop and larger than the sideways
            // move, so taps and horizontal swipes stay with the children.
            return dy > touchSlop && dy > Math.abs(event.getRawX() - downX);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = getChildAt(0);
        // Upward movement counts as zero, so the child never rises above its start.
        float dy = Math.max(0, event.getRawY() - downY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Shrinks with the drag's share of the height, floored at half size: height 1000
                // with dy 200 gives 0.8, and dy 600 gives 0.5. Math.max(1, ...) avoids dividing by
                // zero before layout.
                float scale = 1 - Math.min(0.5f, dy / Math.max(1, getHeight()));
                content.setTranslationX(event.getRawX() - downX);
                content.setTranslationY(dy);
                content.setScaleX(scale);
                content.setScaleY(scale);
                if (dismissListener != null) {
                    // Reports the change since the last move: going from 0.8 to 0.7 passes 0.1.
                    dismissListener.onScaleProgress(lastScale - scale);
                }
                lastScale = scale;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a release past a quarter of the height dismisses, which is 250 px on a 1000
                // px layout. ACTION_CANCEL always puts the content back.
                if (dy > getHeight() / 4f && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (dismissListener != null) {
                        dismissListener.onDismiss();
                    }
                } else {
                    content.animate().translationX(0).translationY(0).scaleX(1).scaleY(1).start();
                    if (dismissListener != null) {
                        dismissListener.onCancel();
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
