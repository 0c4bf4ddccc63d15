/*
 * Extends the app bar's scrolling so that a downward touch pull, while the bar is fully open,
 * stretches it instead of being passed on. totalDy accumulates the pull, clamped to
 * 0..MAX_ZOOM_HEIGHT, and apply turns it into the image scale and the bar's new bottom. Layout
 * records the resting heights, pre-scroll feeds zoom, and stopping starts a 200 ms animation that
 * runs totalDy back to 0. A new nested scroll cancels that animation, so the next pull starts from
 * the current stretch. Flings and other scrolls fall through to the normal behaviour.
 */
package com.drarezo.session.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.drarezo.egxt.R;

/**
 * The app bar behaviour of a card screen: pulling the list down while the bar is fully open
 * stretches the bar and zooms its background image (id iv_bg); letting go springs it back. The
 * listener hears the bar's bottom as it moves.
 */
public class AppbarZoomBehavior extends AppBarLayout.Behavior {
    /** The pull, in pixels, that doubles the image. */
    private static final float MAX_ZOOM_HEIGHT = 500;

    private View zoomView;
    private int appbarHeight;
    private int zoomViewHeight;
    /**
     * The pull so far in pixels, 0 when resting; onLayoutChild also reads it as the not-stretched
     * flag.
     */
    private float totalDy;
    private ValueAnimator recovery;
    private BottomChangeListener bottomChangeListener;

    public AppbarZoomBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The bar's height when it is neither stretched nor scrolled.
     */
    public int getAppbarHeight() {
        return appbarHeight;
    }

    public BottomChangeListener getBottomChangeListener() {
        return bottomChangeListener;
    }

    public void setBottomChangeListener(BottomChangeListener bottomChangeListener) {
        this.bottomChangeListener = bottomChangeListener;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, AppBarLayout abl, int layoutDirection) {
        boolean handled = super.onLayoutChild(parent, abl, layoutDirection);
        // Heights are only taken while unstretched, so a layout pass during a stretch does not
        // record the stretched bar as its resting height.
        if (totalDy == 0) {
            zoomView = abl.findViewById(R.id.iv_bg);
            appbarHeight = abl.getHeight();
            zoomViewHeight = zoomView != null ? zoomView.getHeight() : 0;
        }
        return handled;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull AppBarLayout child, @NonNull View directTargetChild,
                                       View target, int nestedScrollAxes, int type) {
        if (recovery != null && recovery.isRunning()) {
            // Stopping the spring-back leaves totalDy at its current value, so a new touch
            // continues from the partial stretch.
            recovery.cancel();
        }
        return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        boolean touch = type == ViewCompat.TYPE_TOUCH;
        // Touch only: dy < 0 (finger moving down) with the bar's bottom at or past its resting
        // height starts or grows the stretch, and dy > 0 while still stretched shrinks it.
        // Otherwise, or with no iv_bg image, the default behaviour scrolls the bar.
        if (zoomView != null && touch && ((dy < 0 && child.getBottom() >= appbarHeight) || (dy > 0 && totalDy > 0))) {
            zoom(child, -dy);
            // Consuming all of dy keeps the list from scrolling while the bar stretches or
            // shrinks.
            consumed[1] = dy;
        } else {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        }
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int type) {
        // Only a stretched bar springs back; at 0 the default stop handling alone runs.
        if (totalDy > 0) {
            recover(abl);
        }
        super.onStopNestedScroll(coordinatorLayout, abl, target, type);
    }

    private void zoom(AppBarLayout abl, float pull) {
        // Example: totalDy 400 plus a pull of 200 is clamped to 500, giving scale 2. A push back
        // of 600 then clamps at 0, giving scale 1.
        totalDy = Math.max(0, Math.min(MAX_ZOOM_HEIGHT, totalDy + pull));
        apply(abl, 1 + totalDy / MAX_ZOOM_HEIGHT);
    }

    private void apply(AppBarLayout abl, float scale) {
        zoomView.setScaleX(scale);
        zoomView.setScaleY(scale);
        // The image scales about its centre, so half its growth lies below it. A 400 px image at
        // scale 1.5 grows 200 px, and the bar's bottom moves 100 px past appbarHeight.
        int bottom = appbarHeight + (int) (zoomViewHeight / 2f * (scale - 1));
        abl.setBottom(bottom);
        if (bottomChangeListener != null) {
            bottomChangeListener.change(abl, bottom);
        }
    }

    private void recover(final AppBarLayout abl) {
        // Runs from the current stretch down to 0 and rewrites totalDy each frame, so a cancel
        // leaves the stretch where it stopped.
        recovery = ValueAnimator.ofFloat(totalDy, 0).setDuration(200);
        recovery.addUpdateListener(animation -> {
            totalDy = (float) animation.getAnimatedValue();
            apply(abl, 1 + totalDy / MAX_ZOOM_HEIGHT);
        });
        recovery.start();
    }

    public interface BottomChangeListener {
        void change(AppBarLayout appBarLayout, int bottom);
    }
}
