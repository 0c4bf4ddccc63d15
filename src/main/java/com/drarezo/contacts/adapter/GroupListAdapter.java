/*
 * Renders one section of groups as a title row, then the groups while expanded, then a gap row, so
 * group positions are offset by one. The fields expand, multiMode, swipeEnable and selected are
 * read at bind time, so each change is followed by a notify to rebind. Row events go out through
 * three listeners: title folds and chooser picks; swipe actions and plain taps; and the start of
 * multi-select plus each check. A non-null chooser turns taps into selection edits and turns off
 * swiping and long press.
 */
package com.drarezo.contacts.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.drarezo.contacts.choose.SelectedViewModel;
import com.drarezo.contacts.choose.item.GroupSelectedItem;
import com.drarezo.egxt.R;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.session.chat.V5ChatActivity;
import com.drarezo.widget.McCheckBox;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One section of the user's groups (0: those the user owns, 1: the others): a title row that folds
 * the section, a row per group and a closing gap row. A group's row swipes open to dismiss (owned)
 * or leave (joined) the group; a long press starts selecting the section's groups; a tap opens the
 * group's chat, or with a chooser's selection given, picks the group.
 */
public class GroupListAdapter extends GroupsAdapter {

    private static final int TYPE_TITLE = 0;
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_GAP = 2;

    /**
     * 0 means the owned section and any other value means joined; it picks the title, the swipe
     * action's label, and whether dismiss or leave is called.
     */
    private final int section;
    private final SelectedViewModel chooser;
    private List<TeamInfo> groups = new ArrayList<>();
    /**
     * Holds the team ids checked in multi-select; they survive folding and rebinding until
     * multi-select ends.
     */
    private final Set<String> selected = new HashSet<>();
    private boolean expand = true;
    private boolean multiMode;
    private boolean swipeEnable = true;
    private OnItemClickListener onItemClickListener;
    private OnSwipeClickListener onSwipeClickListener;
    private OnOptionSelectClickListener onOptionSelectClickListener;

    public GroupListAdapter(int section, @Nullable SelectedViewModel chooser) {
        this.section = section;
        this.chooser = chooser;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnSwipeClickListener(OnSwipeClickListener listener) {
        onSwipeClickListener = listener;
    }

    public void setOnOptionSelectClickListener(OnOptionSelectClickListener listener) {
        onOptionSelectClickListener = listener;
    }

    public List<TeamInfo> getGroupList() {
        return groups;
    }

    /**
     * May be called off the main thread: the list is swapped on the main thread, with a notice, so
     * a layout never meets a list it was not told of.
     */
    public void setGroupList(List<TeamInfo> groups) {
        new Handler(Looper.getMainLooper()).post(() -> {
            this.groups = groups;
            notifyDataSetChanged();
        });
    }

    public Set<String> getSelectedSet() {
        return selected;
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
        notifyDataSetChanged();
    }

    /** Leaving multi-select forgets the selection and lets rows swipe again. */
    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
        if (!multiMode) {
            selected.clear();
            swipeEnable = true;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The title and gap rows are always present, so a folded or empty section counts 2. With 3
        // groups unfolded the count is 5: the title at 0, groups at 1 to 3, and the gap at 4.
        return 2 + (expand ? groups.size() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The gap is found from the count, so it follows the fold: when the section is folded,
        // position 1 is the gap.
        return position == 0 ? TYPE_TITLE : position == getItemCount() - 1 ? TYPE_GAP : TYPE_GROUP;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_GROUP) {
            return new GroupChildHolder(inflater.inflate(R.layout.view_group_list_item, parent, false));
        }
        // Title and gap rows need no holder fields, so an empty anonymous ViewHolder wraps them.
        int layout = viewType == TYPE_TITLE ? R.layout.view_group_list_title : R.layout.view_group_list_gap;
        return new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GroupChildHolder) {
            // This subtracts the title row's offset: adapter position 1 is groups index 0.
            bindGroup((GroupChildHolder) holder, groups.get(position - 1));
        } else if (position == 0) {
            TextView title = (TextView) holder.itemView;
            // The title layout's root must be a TextView. The count shown covers all groups in the
            // section, folded or not.
            title.setText(title.getContext().getString(section == 0 ? R.string.p_session_group_owned
                    : R.string.p_session_group_joined, groups.size()));
            title.setOnClickListener(view -> {
                // The listener gets the state from before the tap, so true means the section has
                // just been folded.
                boolean wasExpanded = expand;
                expand = !expand;
                notifyDataSetChanged();
                if (onItemClickListener != null) {
                    onItemClickListener.onTitleClickListener(this, 0, wasExpanded, view);
                }
            });
        }
    }

    private void bindGroup(GroupChildHolder holder, TeamInfo team) {
        holder.bind(team);
        // Rows are recycled, so a row left swiped open is closed before it shows another group.
        holder.swipe.close();
        // Swiping works only while swipeEnable is set, outside multi-select, and without a
        // chooser.
        holder.swipe.setSwipeEnabled(swipeEnable && !multiMode && chooser == null);
        holder.action.setText(section == 0 ? R.string.p_session_dissmiss_group : R.string.p_session_leave_group);
        holder.action.setOnClickListener(view -> {
            holder.swipe.close();
            if (onSwipeClickListener != null) {
                // The position is read at tap time, because the position from bind time can be
                // stale after rows above were inserted or removed.
                if (section == 0) {
                    onSwipeClickListener.dismiss(team, holder.getAdapterPosition());
                } else {
                    onSwipeClickListener.leave(team, holder.getAdapterPosition());
                }
            }
        });
        holder.checkbox.setVisibility(multiMode ? View.VISIBLE : View.GONE);
        // The check state comes from the selected set by team id, so a recycled row shows the
        // right box.
        holder.checkbox.setChecked(selected.contains(team.getTeam_id()));
        holder.surface.setOnClickListener(view -> onGroupClick(holder, team));
        holder.surface.setOnLongClickListener(view -> {
            // In multi-select or chooser mode the press is ignored and returned unconsumed.
            if (multiMode || chooser != null) {
                return false;
            }
            // Entering multi-select does not check the pressed group. Every row is then rebound to
            // show its check box and lose its swipe.
            multiMode = true;
            if (onOptionSelectClickListener != null) {
                onOptionSelectClickListener.onOptionClick(holder, team, section);
            }
            notifyDataSetChanged();
            return true;
        });
    }

    private void onGroupClick(GroupChildHolder holder, TeamInfo team) {
        if (multiMode) {
            if (onOptionSelectClickListener != null && onOptionSelectClickListener.onCheckClick(holder, team, section)) {
                return;
            }
            // This toggles in one pass: remove returns false when the id was absent, and then the
            // id is added.
            if (!selected.remove(team.getTeam_id())) {
                selected.add(team.getTeam_id());
            }
            // Only this row is rebound, since only its check box changed.
            notifyItemChanged(holder.getAdapterPosition());
        } else if (chooser != null) {
            // The item is built afresh on each tap, so contains and remove depend on
            // GroupSelectedItem's equals, not on identity.
            GroupSelectedItem item = new GroupSelectedItem(team.getTeam_id(), team.getName());
            if (chooser.getSelectedItems().contains(item)) {
                chooser.removeSelectedItem(item);
            } else {
                chooser.addSelectedItem(item);
            }
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(this, holder, item);
            }
        } else if (onSwipeClickListener == null || !onSwipeClickListener.onClick(team, holder.getAdapterPosition())) {
            V5ChatActivity.intent(holder.itemView.getContext()).sid(team.getTeam_id()).name(team.getName())
                    .uid(team.getTeam_id()).start();
        }
    }

    /** A group's row: the group, its swipe-open action, and its check box in multi-select. */
    public static class GroupChildHolder extends ItemHolder {
        /**
         * The row layout must contain swipe, surface_layout, action_delete and checkbox views,
         * besides the two that ItemHolder finds.
         */
        public final SwipeLayout swipe;
        public final View surface;
        public final TextView action;
        public final McCheckBox checkbox;

        GroupChildHolder(View itemView) {
            super(itemView);
            swipe = itemView.findViewById(R.id.swipe);
            surface = itemView.findViewById(R.id.surface_layout);
            action = itemView.findViewById(R.id.action_delete);
            checkbox = itemView.findViewById(R.id.checkbox);
        }
    }

    public interface OnItemClickListener {
        /** isExpand: whether the section was unfolded before the tap. */
        void onTitleClickListener(GroupListAdapter adapter, int position, boolean isExpand, View view);

        void onItemClick(GroupListAdapter adapter, GroupsAdapter.ItemHolder holder, GroupSelectedItem entity);
    }

    public interface OnSwipeClickListener {
        void dismiss(TeamInfo entity, int position);

        void leave(TeamInfo entity, int position);

        /** A tap on a group; true when the listener took it, else the group's chat opens. */
        boolean onClick(TeamInfo info, int position);
    }

    public interface OnOptionSelectClickListener {
        /** A long press started multi-select; position: the section. */
        void onOptionClick(GroupChildHolder holder, TeamInfo entity, int position);

        /** A tap in multi-select; true when the listener took it, else the group is (un)checked. */
        boolean onCheckClick(GroupChildHolder holder, TeamInfo entity, int position);
    }
}
