/*
 * Item decoration that reserves one pixel under each row and paints a divider across the list's
 * padded width in that gap. The divider is transparent unless setColor is called, so by default
 * rows are separated only by a one-pixel empty strip.
 */
package com.drarezo.session.widget.sessionshortcut;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 消息栏右上角快捷方式分割线
 *
 */
public class SessionShortcutDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;
    private Context context;

    public SessionShortcutDecoration(Context context) {
        this.context = context;
        mDivider = new ColorDrawable(Color.TRANSPARENT);
    }

    /**
     * Replaces the divider drawable; the new color appears on the next draw pass.
     */
    public void setColor(@ColorInt int color) {
        mDivider = new ColorDrawable(color);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider follows the child's drawn position, including margin and any
            // translation. For example, bottom 120, margin 0 and translationY 3.6 give top 124 and
            // bottom 125.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            int bottom = top + 1;
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // One pixel is reserved below every item, including the last, to match the one-pixel
        // height drawn in onDraw.
        outRect.set(0, 0, 0, 1);
    }
}
