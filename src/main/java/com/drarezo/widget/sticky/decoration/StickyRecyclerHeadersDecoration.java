/*
 * Reserves space above the first item of each group that has a non-negative header id, then paints
 * the headers over the list. Both steps build a fresh header view from the adapter each time and
 * measure it to the list's inner width. When painting, the first visible child's header is pinned
 * at the top and pushed up when the next child starts a group. Later group headers that would
 * overlap the pinned one are skipped.
 */
package com.drarezo.widget.sticky.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.drarezo.widget.sticky.StickyRecyclerHeadersAdapter;

/**
 * Draws each group's header above its first item, and the header of the group at the top of the
 * list stuck to the top (pushed up by the next group's header).
 */
public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {
    @SuppressWarnings("rawtypes")
    private final StickyRecyclerHeadersAdapter adapter;

    public StickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter<?> adapter) {
        this.adapter = adapter;
    }

    /**
     * Position 0 always starts a group, and any other position is compared with the item before
     * it.
     */
    private boolean startsGroup(int position) {
        return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
    }

    @SuppressWarnings("unchecked")
    private View header(RecyclerView parent, int position) {
        RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(parent);
        adapter.onBindHeaderViewHolder(holder, position);
        View view = holder.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The header gets exactly the list's inner width, and its height is whatever it asks for.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Header space is added once per group, above its first item only.
        if (position != RecyclerView.NO_POSITION && adapter.getHeaderId(position) >= 0 && startsGroup(position)) {
            outRect.top += header(parent, position).getMeasuredHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // A value of -1 means no header is pinned, as when the first child has no header.
        float stickyBottom = -1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // The first visible child is kept even in mid-group so its group's header can be
            // pinned, while other children count only where a group starts.
            if (position == RecyclerView.NO_POSITION || adapter.getHeaderId(position) < 0 || (i > 0 && !startsGroup(position))) {
                continue;
            }
            View header = header(parent, position);
            float top = child.getTop() - header.getHeight();
            if (i == 0) {
                // Clamping to 0 pins the header once its group's first item has scrolled up.
                top = Math.max(0, top);
                View next = parent.getChildAt(1);
                int nextPosition = next == null ? RecyclerView.NO_POSITION : parent.getChildAdapterPosition(next);
                if (nextPosition != RecyclerView.NO_POSITION && startsGroup(nextPosition)) {
                    // Keeps the pinned header ending where the next header begins: with a 40px
                    // header and the next child's top at 60, that header starts at 20, so the
                    // pinned one moves to -20.
                    top = Math.min(top, next.getTop() - 2 * header.getHeight());
                }
                stickyBottom = top + header.getHeight();
            } else if (top < stickyBottom) {
                continue;
            }
            canvas.save();
            // The header view was laid out at 0,0, so the canvas is moved to the left padding and
            // the computed top.
            canvas.translate(parent.getPaddingLeft(), top);
            header.draw(canvas);
            canvas.restore();
        }
    }
}
