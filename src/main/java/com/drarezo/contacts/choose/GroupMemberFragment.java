/*
 * Shows the members of one group as a plain list and reports a tapped member to a listener.
 * newInstance puts the group id into the arguments, onCreateView builds a bare RecyclerView, and
 * onViewCreated reads the id back. The members are then loaded on an io thread through
 * GroupManager. On the main thread an adapter is set that shows each member's account and passes
 * taps to the listener given to setOnMemberItemClickListener. Load errors go to MLog.
 */
package com.drarezo.contacts.choose;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarezo.im.api.manager.GroupManager;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.log.MLog;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** The members of a group ("sid"), one to pick. */
public class GroupMemberFragment extends Fragment {

    /**
     * Receives the tapped row's holder together with its item, so the caller can reach both the
     * row's view and its Member.
     */
    public interface OnMemberItemClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, MemberItem item);
    }

    /**
     * Wraps one Member for the list; name() returns the account, which is the text each row shows.
     */
    public static class MemberItem {
        private final Member member;

        MemberItem(Member member) {
            this.member = member;
        }

        public Member getMember() {
            return member;
        }

        public String name() {
            return member.getAccount();
        }
    }

    /**
     * Read when a row is tapped, not when it is bound, so a listener set after the list is shown
     * still gets taps; while it is null, taps do nothing.
     */
    private OnMemberItemClickListener listener;

    /**
     * onViewCreated reads the group id from the "sid" argument, so the fragment has to be made
     * here; a plain constructor leaves getArguments() null there.
     */
    public static GroupMemberFragment newInstance(String sid) {
        GroupMemberFragment fragment = new GroupMemberFragment();
        Bundle args = new Bundle();
        args.putString("sid", sid);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnMemberItemClickListener(OnMemberItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list is the whole view, which is why onViewCreated can cast the view back to
        // RecyclerView.
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        return list;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        String sid = getArguments().getString("sid");
        // The list stays empty until the items arrive, because the adapter is only set in the
        // subscriber on the main thread.
        Observable.fromCallable(() -> {
            List<MemberItem> items = new ArrayList<>();
            for (Member member : GroupManager.get().getMembers(sid, DataFetchType.LOCAL_REMOTE)) {
                items.add(new MemberItem(member));
            }
            return items;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(items -> ((RecyclerView) view).setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // The root of simple_list_item_1 is a TextView, which lets onBindViewHolder cast
                // itemView straight to TextView.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(items.get(position).name());
                // The click handler captures the position it was bound at. The items list never
                // changes after the adapter is set, so that position keeps pointing at the same
                // member.
                holder.itemView.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onItemClick(holder, items.get(position));
                    }
                });
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        }), MLog::e);
    }
}
