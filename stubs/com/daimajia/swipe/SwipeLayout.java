// Stand-in for SwipeLayout of daimajia's AndroidSwipeLayout, which no registry serves: a row whose
// last child (the surface) slides left under a horizontal drag to show the first child (the
// actions, laid out at the row's end); let go past half their width it stays open, else it closes.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    private final int touchSlop;
    private boolean swipeEnabled = true;
    private float downX;
    private float startX;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View surface() {
        return getChildAt(getChildCount() - 1);
    }

    private int range() {
        return getChildAt(0).getWidth();
    }

    public void open() {
        surface().setTranslationX(-range());
    }

    public void close() {
        surface().setTranslationX(0);
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
        if (!enabled) {
            close();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            startX = surface().getTranslationX();
            return false;
        }
        boolean drag = swipeEnabled && ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
        if (drag) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return drag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                surface().setTranslationX(Math.max(-range(), Math.min(0, startX + ev.getX() - downX)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (surface().getTranslationX() < -range() / 2f) {
                    open();
                } else {
                    close();
                }
                return true;
            default:
                return swipeEnabled;
        }
    }
}
