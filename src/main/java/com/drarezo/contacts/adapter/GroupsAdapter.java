/*
 * Base adapter for group lists. Subclasses decide the rows, and ItemHolder binds a group's name
 * and member count into a layout that must contain group_name and group_count views.
 */
package com.drarezo.contacts.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drarezo.egxt.R;
import com.drarezo.im.api.model.TeamInfo;

/**
 * A list of groups: each group's row shows its name and member count.
 */
public abstract class GroupsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView count;

        public ItemHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.group_name);
            count = itemView.findViewById(R.id.group_count);
        }

        public void bind(TeamInfo team) {
            name.setText(team.getName());
            // The count text is the group_num string formatted with the member_num field as its
            // argument.
            count.setText(itemView.getContext().getString(R.string.group_num, team.member_num));
        }
    }
}
