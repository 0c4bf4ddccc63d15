/*
 * Adapter that shows each SessionShortcutType as one text row with a left-side icon. It picks a
 * top, middle or bottom background by position. Row taps go to a single listener, which receives
 * the tapped type.
 */
package com.drarezo.session.widget.sessionshortcut;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarezo.egxt.R;

import java.util.List;

public class SessionShortcutAdapter extends RecyclerView.Adapter<SessionShortcutAdapter.ViewHolder> {

    /**
     * Holds the list reference exactly as passed in; a null list yields zero rows.
     */
    private List<SessionShortcutType> mDatas;
    private OnItemClickListener onItemClickListener;

    public SessionShortcutAdapter(List<SessionShortcutType> datas) {
        this.mDatas = datas;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_session_shortcut_item, viewGroup,false);
        ViewHolder holder = new ViewHolder(view);
        // The text view is looked up here, once per holder, rather than in the ViewHolder
        // constructor.
        holder.tv = view.findViewById(R.id.textview);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
        SessionShortcutType sessionShortcutType = mDatas.get(i);
        // A null entry leaves the row unbound.
        if (sessionShortcutType == null) {
            return;
        }
        // Index 0 is checked first, so a single-item list gets the top background. With three
        // items, positions 0, 1 and 2 get top, middle and bottom.
        if (i == 0) {
            holder.tv.setBackgroundResource(R.drawable.selector_session_shortcut_item_bg_top);
        } else if (i == getItemCount() - 1) {
            holder.tv.setBackgroundResource(R.drawable.selector_session_shortcut_item_bg_bottom);
        } else {
            holder.tv.setBackgroundResource(R.drawable.selector_session_shortcut_item_bg);
        }
        holder.tv.setText(sessionShortcutType.getText());
        // The icon is placed on the left; the zeros mean no drawable on the other three sides.
        holder.tv.setCompoundDrawablesWithIntrinsicBounds(sessionShortcutType.getIcon(),0,0,0);
        // The lambda captures this binding's type, while the listener field is read at tap time,
        // so a listener set later still receives the tap.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(sessionShortcutType);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas!=null?mDatas.size():0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(SessionShortcutType sessionShortcutType);
    }
}
