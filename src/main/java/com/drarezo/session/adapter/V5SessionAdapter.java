/*
 * Shows session rows in a RecyclerView. setData takes the session rows and their short texts, and
 * the two lists must match by position. Binding fills each row from the row's columns. A contact's
 * head image is loaded, and the tap target depends on the session's sid type: a service number
 * opens its service page, and anything else opens the chat.
 */
package com.drarezo.session.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.bean.ModuleUIHelper;
import com.branoro.glide.GlideUtil;
import com.branoro.serviceno.SNSDK;
import com.drarezo.egxt.R;
import com.drarezo.im.api.model.IMRawColumn;
import com.drarezo.im.api.model.SessionBase;
import com.drarezo.im.api.type.SidType;
import com.drarezo.session.adapter.holder.V5SessionAdapterHolder;
import com.drarezo.session.chat.V5ChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of sessions (rows of the session table, each with its last message's short text): name,
 * that text, its time, the unread count and whether the session is muted. A tap opens the chat (a
 * service number's pushes in ServiceChatActivity);
 * the rows' swipe actions (delete, pin) are not offered.
 */
public class V5SessionAdapter extends RecyclerView.Adapter<V5SessionAdapterHolder> {

    /**
     * Row i's short text is subtexts.get(i); getItemCount uses only this list's size.
     */
    private List<IMRawColumn> sessions = new ArrayList<>();
    private List<String> subtexts = new ArrayList<>();

    /**
     * Keeps the given lists themselves, without copying, and redraws every row.
     */
    public void setData(List<IMRawColumn> sessions, List<String> subtexts) {
        this.sessions = sessions;
        this.subtexts = subtexts;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return sessions.size();
    }

    @NonNull
    @Override
    public V5SessionAdapterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new V5SessionAdapterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_v5_session_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull V5SessionAdapterHolder holder, int position) {
        IMRawColumn session = sessions.get(position);
        String sid = session.getString(SessionBase.COLUMN_SESSION_SID);
        String name = session.getString(SessionBase.COLUMN_SESSION_NAME);
        String uid = session.getString(SessionBase.COLUMN_SESSION_UID);
        // Holders are reused, so the previous row's state is cleared before binding.
        holder.clear();
        holder.getSwipeLayout().setSwipeEnabled(false);
        holder.getItemTitle().setText(name);
        holder.getItemSubtitle().setText(subtexts.get(position));
        // The last-time column holds seconds, converted here to milliseconds. For example, 1,500 s
        // becomes 1,500,000 ms.
        long last = Long.parseLong(session.getString(SessionBase.COLUMN_SESSION_LAST)) * 1000L;
        // 0 leaves the date empty. Otherwise formatSameDayTime shows only the time for today and
        // the date for other days.
        holder.getItemDate().setText(last == 0 ? null : DateUtils.formatSameDayTime(last, System.currentTimeMillis(),
                java.text.DateFormat.SHORT, java.text.DateFormat.SHORT));
        // The mute mark shows only for the value 1.
        holder.getItemMute().setVisibility(session.getInt(SessionBase.COLUMN_MUTE) == 1 ? View.VISIBLE : View.GONE);
        holder.setUnread(session.getInt(SessionBase.COLUMN_UNREAD));
        // Only contact sessions load a head image from the uid.
        if (TextUtils.equals(SidType.CONTACT.name(), session.getString(SessionBase.COLUMN_SESSION_SIDTYPE))) {
            GlideUtil.createContactHead(holder.getItemIcon(), uid);
        }
        if (TextUtils.equals(SidType.SERVICE_NO.name(), session.getString(SessionBase.COLUMN_SESSION_SIDTYPE))) {
            // A service number opens its service page by the id derived from sid, and the return
            // skips the chat listener.
            holder.getSurfaceLayout().setOnClickListener(view -> ModuleUIHelper.openServiceNo(view.getContext(), SNSDK.getServiceId(sid)));
            return;
        }
        holder.getSurfaceLayout().setOnClickListener(view ->
                V5ChatActivity.intent(view.getContext()).sid(sid).name(name).uid(uid).start());
    }
}
