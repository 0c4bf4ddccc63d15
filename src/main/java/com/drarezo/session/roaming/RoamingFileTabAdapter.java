/*
 * Binds a list of tabs, held by reference, to TextView rows. Each row shows the tab's title, adds
 * its count when showCount is set, and is selected when its tab is the current one by identity. A
 * tap calls the registered listener with the holder, the bound tab and the holder's position at
 * tap time.
 */
package com.drarezo.session.roaming;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarezo.egxt.R;

import java.util.List;

/** The tabs of the roaming files: each tab's title (with its count when it shows one), the current one selected. */
public class RoamingFileTabAdapter extends RecyclerView.Adapter<RoamingFileTabAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(Holder holder, RoamingFileActivity.Tab item, int position);
    }

    private final List<RoamingFileActivity.Tab> tabs;
    /**
     * Compared by identity in onBindViewHolder. setCurTab only changes this field, so a row shows
     * the new selection only when it is bound again.
     */
    private RoamingFileActivity.Tab curTab;
    private OnItemClickListener listener;

    public RoamingFileTabAdapter(List<RoamingFileActivity.Tab> tabs) {
        this.tabs = tabs;
    }

    public RoamingFileActivity.Tab getCurTab() {
        return curTab;
    }

    public void setCurTab(RoamingFileActivity.Tab curTab) {
        this.curTab = curTab;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The cast requires the
        // layout's root view to be a TextView.
        return new Holder((TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.p_session_roaming_file_tab, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        RoamingFileActivity.Tab tab = tabs.get(position);
        // Example: title "Images" with count 3 and showCount set gives "Images 3"; without
        // showCount the row shows just "Images".
        holder.title.setText(tab.showCount ? tab.title + " " + tab.getCount() : tab.title);
        holder.title.setSelected(tab == curTab);
        holder.title.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at tap time, so it follows moves since binding and can be
                // RecyclerView.NO_POSITION if the row was removed.
                listener.onItemClick(holder, tab, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(TextView title) {
            super(title);
            this.title = title;
        }
    }
}
