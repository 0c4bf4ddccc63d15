package com.drarezo.widget.sticky;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/** A list adapter whose items are grouped under headers (items of one group share a header id). */
public interface StickyRecyclerHeadersAdapter<VH extends RecyclerView.ViewHolder> {
    /** The item's group; a negative id: no header. */
    long getHeaderId(int position);

    VH onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(VH holder, int position);
}
