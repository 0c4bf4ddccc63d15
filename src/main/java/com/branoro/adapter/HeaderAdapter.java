/*
 * Builds a MergeAdapter whose first child is a HeaderViewAdapter, so the header takes position 0
 * and the given adapters' rows follow in order. Hiding the header drops its count to zero and
 * notifies the removal of its row 0; showing it notifies an insertion. The header view is either
 * inflated from a layout for each holder or is a single view made beforehand.
 */
package com.branoro.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarezo.widget.adapter.MergeAdapter;

/**
 * A list with a header row in front of the rows of its adapters. The header can be hidden, and
 * tells its listener when it is tapped.
 */
public class HeaderAdapter extends MergeAdapter {
    private final HeaderViewAdapter headerViewAdapter;

    public HeaderAdapter(@LayoutRes int headerLayout, RecyclerView.Adapter... adapters) {
        this(new HeaderViewAdapter(headerLayout), adapters);
    }

    public HeaderAdapter(View header, RecyclerView.Adapter... adapters) {
        this(new HeaderViewAdapter(header), adapters);
    }

    private HeaderAdapter(HeaderViewAdapter header, RecyclerView.Adapter[] adapters) {
        super(withHeader(header, adapters));
        this.headerViewAdapter = header;
    }

    private static RecyclerView.Adapter[] withHeader(HeaderViewAdapter header, RecyclerView.Adapter[] adapters) {
        // One extra slot for the header: for example, two adapters give an array of three with the
        // header at index 0.
        RecyclerView.Adapter[] all = new RecyclerView.Adapter[adapters.length + 1];
        all[0] = header;
        System.arraycopy(adapters, 0, all, 1, adapters.length);
        return all;
    }

    public HeaderViewAdapter getHeaderViewAdapter() {
        return headerViewAdapter;
    }

    public void setVisible(boolean visible) {
        headerViewAdapter.setVisible(visible);
    }

    /**
     * The header's own one-row adapter: a layout inflated for it, or a view made beforehand.
     */
    public static class HeaderViewAdapter extends RecyclerView.Adapter<HeaderViewAdapter.ViewHolder> {
        @LayoutRes
        private final int layout;
        private final View view;
        /**
         * Visible by default, so getItemCount starts at 1.
         */
        private boolean visible = true;
        private View.OnClickListener onItemClickListener;

        public HeaderViewAdapter(@LayoutRes int layout) {
            this.layout = layout;
            this.view = null;
        }

        HeaderViewAdapter(View view) {
            // A layout of 0 marks the prebuilt-view case; onCreateViewHolder checks the view, not
            // the layout.
            this.layout = 0;
            this.view = view;
        }

        public void setOnItemClickListener(View.OnClickListener listener) {
            this.onItemClickListener = listener;
        }

        public void setVisible(boolean visible) {
            // A call with the current value returns early, so an insert or remove is never
            // notified twice against a count that did not change.
            if (this.visible == visible) {
                return;
            }
            this.visible = visible;
            if (visible) {
                notifyItemInserted(0);
            } else {
                notifyItemRemoved(0);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // A prebuilt view is the same object for each holder created, while a layout is
            // inflated anew each time.
            View header = view;
            if (header == null) {
                header = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            } else if (header.getLayoutParams() == null) {
                // A view made without a parent has no size of its own: it takes the list's width.
                header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new ViewHolder(header);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Set on every bind, so a listener set later takes effect the next time the row is
            // bound; a null listener also makes the row unclickable.
            holder.itemView.setOnClickListener(onItemClickListener);
            holder.itemView.setClickable(onItemClickListener != null);
        }

        @Override
        public int getItemCount() {
            return visible ? 1 : 0;
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
