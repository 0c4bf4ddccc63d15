package com.drarezo.session.chat;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.glide.McUri;
import com.drarezo.egxt.R;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.MessageManager;
import com.drarezo.im.api.manager.SidManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMRawColumn;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.type.SidType;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.im.model.IMElementFile;
import com.drarezo.session.activity.ImageViewerActivity;
import com.drarezo.session.activity.MessageReadActivity;
import com.drarezo.session.bean.SessionSubtextBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a chat's messages: a team's notice as a notice row (time, text, sender, whether the user
 * read it), any other message as its sender and short text. On a chat page, a tapped image message
 * opens in the image viewer on its session's images; else the user's own in a team's chat opens
 * who has read it.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_MESSAGE = 0;
    private static final int TYPE_BULLETIN = 1;

    private final List<IMMessage> messages = new ArrayList<>();
    /** The chat page the rows are on, if they are. */
    Fragment page;

    /** The stored messages the query on the message table finds. */
    public static List<IMMessage> query(String sql, String... args) {
        List<IMMessage> found = new ArrayList<>();
        for (IMRawColumn row : MessageManager.get().query(sql, args)) {
            found.add(MessageManager.get().parse(row, new IMMessage()));
        }
        return found;
    }

    public void setData(List<IMMessage> list) {
        messages.clear();
        messages.addAll(list);
        notifyDataSetChanged();
    }

    void add(IMMessage message) {
        messages.add(message);
        notifyItemInserted(messages.size() - 1);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        return messages.get(position).getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_TEAM_BULLETIN
                ? TYPE_BULLETIN : TYPE_MESSAGE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_BULLETIN) {
            return new V5ChatGroupBulletinHolder(inflater.inflate(R.layout.view_chat_group_bulletin, parent, false));
        }
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.view_chat_message, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        IMMessage message = messages.get(position);
        if (holder instanceof V5ChatGroupBulletinHolder) {
            V5ChatGroupBulletinHolder bulletin = (V5ChatGroupBulletinHolder) holder;
            bulletin.datetime.setText(DateUtils.formatDateTime(holder.itemView.getContext(), message.getMillisTimestamp(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
            bulletin.text.setText(message.getBody());
            bulletin.from.setText(message.getFName());
            bulletin.messageReadState.setText(message.isRead() ? R.string.p_session_notice_read : R.string.p_session_notice_unread);
        } else {
            ((TextView) holder.itemView.findViewById(R.id.from)).setText(message.getFName());
            ((TextView) holder.itemView.findViewById(R.id.text)).setText(SessionSubtextBean.subtext(message));
            boolean image = page != null && message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_IMAGE;
            // the user's own message in a team's chat, once sent: a tap shows who has read it
            boolean own = MIMClient.getUsername().equals(message.getFId()) && SidManager.get().getType(message.getSid()) == SidType.GROUPCHAT;
            holder.itemView.setOnClickListener(image ? v -> openImage(v, message) : !own ? null : v -> {
                if (message.getMid() != null) {
                    v.getContext().startActivity(new Intent(v.getContext(), MessageReadActivity.class)
                            .putExtra("sid", message.getSid()).putExtra("mid", message.getMid()));
                }
            });
        }
    }

    /** The row is the shared element, named as the viewer names the image's page. */
    private void openImage(View row, IMMessage message) {
        IMElementFile file = ImMessageFileHelper.elementFile(message);
        String name = row.getContext().getString(R.string.p_session_recycler_image_transition_name, message.getId(),
                TextUtils.isEmpty(file.taskId) ? file.fileKey : file.taskId);
        row.setTag(name);
        ViewCompat.setTransitionName(row, name);
        ImageViewerActivity.previewImage(page, row, message.getSid(), McUri.toImUri(message).build().toString(), new SharedElementCallback() {
        });
    }
}
