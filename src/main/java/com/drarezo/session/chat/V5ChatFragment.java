/*
 * Shows one session's messages and sends text into it. onCreateView binds the views, wires the
 * input and the new-message bar, and registers this fragment as the MessageListener. It then calls
 * load(), which queries the session's visible, undeleted messages on an io thread and passes them
 * to show() on the main thread. show() fills the adapter, places the unread and mention bars, and
 * marks the session read. receive() appends incoming messages of this sid, recall() reloads the
 * whole list, and send() shows the local message at once before sending it off the main thread
 * together with the uids of the input's mentions.
 */
package com.drarezo.session.chat;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.fragment.McBaseFragment;
import com.branoro.glide.GlideUtil;
import com.branoro.utils.RemindHandler;
import com.drarezo.egxt.R;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.exception.ImExceptionConsumer;
import com.drarezo.im.api.listener.MessageListener;
import com.drarezo.im.api.manager.ChatManager;
import com.drarezo.im.api.manager.GroupManager;
import com.drarezo.im.api.manager.SidManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.type.SidType;
import com.drarezo.log.MLog;
import com.drarezo.session.bean.SessionSubtextBean;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The chat page of the session "sid": its messages, oldest first. On opening, a bar counts the
 * unread ones and scrolls up to the first, and a mention of the user shows its sender's picture and
 * scrolls to it; then the session is read. Messages that come while the list is scrolled up are
 * counted on a bar that scrolls down to them. The input (chat_layout) sends text; in a team's chat
 * "@" picks a member to mention, who is shown as a chip and told.
 */
public class V5ChatFragment extends McBaseFragment implements MessageListener {
    RecyclerView chatListView;
    TextView chatUnreadTv;
    View chatUnreadLayout;
    ImageView chatTipsHeadIv;
    View chatTipsLayout;
    TextView chatNewMsgTv;
    View chatNewMsgLayout;
    FrameLayout chatLayout;

    private final ChatMessageAdapter adapter = new ChatMessageAdapter();
    private String sid;
    private EditText input;
    private RemindHandler reminds;
    private int newMessages;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_v5_chat, container, false);
        ButterKnife.bind(this, view);
        SessionSubtextBean.init(getContext());
        sid = getArguments().getString("sid");
        chatListView.setLayoutManager(new LinearLayoutManager(getContext()));
        chatListView.setAdapter(adapter);
        adapter.page = this;
        input = chatLayout.findViewById(R.id.chat_input);
        // The RemindHandler works on this EditText. pickMember() inserts mention chips through it,
        // and send() reads them back.
        reminds = new RemindHandler(input);
        chatLayout.findViewById(R.id.chat_send).setOnClickListener(v -> send());
        // Only group chat sessions get the "@" watcher, so in any other session "@" stays a plain
        // character.
        if (SidManager.get().getType(sid) == SidType.GROUPCHAT) {
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // count == 1 means exactly one character was inserted at start, so pasting
                    // text that contains "@" or deleting text does not open the picker. Typing "@"
                    // at index 5 calls pickMember(5).
                    if (count == 1 && s.charAt(start) == '@') {
                        pickMember(start);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        // Jumps to the last item and resets the counter that receive() raises, so the next message
        // shown on the bar counts as 1 again.
        chatNewMsgLayout.setOnClickListener(v -> {
            chatListView.scrollToPosition(adapter.getItemCount() - 1);
            newMessages = 0;
            v.setVisibility(View.GONE);
        });
        MIMClient.registerListener(getLifecycle(), this);
        load();
        return view;
    }

    private void load() {
        // Rows are ordered by timestamp, and id breaks ties between equal timestamps. Query errors
        // go to MLog.e and leave the list as it was.
        Observable.fromCallable(() -> ChatMessageAdapter.query(
                "SELECT * FROM message WHERE sid = ? AND visible = 1 AND msgIsDeleted = 0 ORDER BY timestamp, id", sid))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(this::show, MLog::e);
    }

    private void show(List<IMMessage> messages) {
        adapter.setData(messages);
        // Starts the view at the newest message; the unread and mention bars set up below offer
        // jumps upward.
        chatListView.scrollToPosition(messages.size() - 1);
        int unread = 0;
        int firstUnread = -1;
        int atMe = -1;
        // Makes a single pass. unread counts every unread message, firstUnread keeps the index of
        // the earliest one, and atMe keeps the earliest unread message that mentions the user;
        // mentions in already read messages are ignored. For example, read flags [true, false,
        // false] with a mention at index 2 give unread 2, firstUnread 1 and atMe 2.
        for (int i = 0; i < messages.size(); i++) {
            if (!messages.get(i).isRead()) {
                unread++;
                firstUnread = firstUnread < 0 ? i : firstUnread;
                atMe = atMe < 0 && messages.get(i).isAtMe() ? i : atMe;
            }
        }
        if (unread > 0) {
            chatUnreadTv.setText(getString(R.string.p_session_chat_unread, unread));
            showBar(chatUnreadLayout, firstUnread);
        }
        if (atMe >= 0) {
            GlideUtil.createContactHead(chatTipsHeadIv, messages.get(atMe).getFId());
            showBar(chatTipsLayout, atMe);
        }
        // The session is marked read only after the counts are taken from the loaded list, so the
        // bars show the state from before the page opened.
        read(sid);
    }

    /** Shows the bar until it is tapped, which scrolls the list to the message. */
    private void showBar(View bar, int position) {
        bar.setVisibility(View.VISIBLE);
        // The listener keeps the position passed in at this moment. A later reload through
        // recall() calls show() again and replaces the listener with the new position.
        bar.setOnClickListener(v -> {
            chatListView.scrollToPosition(position);
            v.setVisibility(View.GONE);
        });
    }

    /** Marks the session's messages read, off the main thread (a chat's and a service number's screen). */
    public static void read(String sid) {
        // Returns sid only because fromCallable must emit a value; the success consumer ignores
        // it. The call is not bound to any lifecycle, so it goes on after the page closes, and its
        // failures go to ImExceptionConsumer.
        Observable.fromCallable(() -> {
            ChatManager.get().read(sid);
            return sid;
        }).subscribeOn(Schedulers.io()).subscribe(read -> {
        }, new ImExceptionConsumer());
    }

    @Override
    public void receive(IMMessage message) {
        // Listeners get messages of every session, and messages for other sids are dropped here.
        if (!sid.equals(message.getSid())) {
            return;
        }
        adapter.add(message);
        // canScrollVertically(1) is true while the list is not at the bottom. In that case the
        // message is only counted on the bar, so the reading position is kept. At the bottom, the
        // list follows the new message instead.
        if (chatListView.canScrollVertically(1)) {
            chatNewMsgTv.setText(getString(R.string.p_session_chat_new, ++newMessages));
            chatNewMsgLayout.setVisibility(View.VISIBLE);
        } else {
            chatListView.scrollToPosition(adapter.getItemCount() - 1);
        }
        // The chat is open, so each received message of this session is marked read at once.
        read(sid);
    }

    @Override
    public void recall(List<IMMessage> msgs) {
        load();
    }

    private void send() {
        // The text is trimmed, so whitespace-only input sends nothing and is left in the field.
        String text = input.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        // The mention uids are gathered before the input is cleared below.
        List<String> at = new ArrayList<>();
        for (RemindHandler.RemindDynamicDrawableSpan remind : reminds.getReminds()) {
            at.add(remind.getUid());
        }
        input.setText(null);
        // The message is built locally and added to the list before the send runs. A send failure
        // is reported through ImExceptionConsumer, and the added row stays in the list.
        IMMessage message = new IMMessage(sid, MessageType.MESSAGE_CHAT, MessageType.SubType.MESSAGE_CHAT_COMMON, text);
        adapter.add(message);
        chatListView.scrollToPosition(adapter.getItemCount() - 1);
        Observable.fromCallable(() -> ChatManager.get().send(message, at.toArray(new String[0])))
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .subscribe(sent -> {
                }, new ImExceptionConsumer(getContext()));
    }

    /** The team's members but the user, to mention one in place of the "@" typed at. */
    private void pickMember(int at) {
        // Loads the members with LOCAL_REMOTE on an io thread and leaves out the one whose account
        // equals MIMClient.getUsername().
        Observable.fromCallable(() -> {
            List<Member> others = new ArrayList<>();
            for (Member member : GroupManager.get().getMembers(sid, DataFetchType.LOCAL_REMOTE)) {
                if (!member.getAccount().equals(MIMClient.getUsername())) {
                    others.add(member);
                }
            }
            return others;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(members -> {
                    // The dialog items are the account names, and index which maps back to the
                    // member at the same index in members.
                    String[] names = new String[members.size()];
                    for (int i = 0; i < names.length; i++) {
                        names[i] = members.get(i).getAccount();
                    }
                    new AlertDialog.Builder(getContext()).setItems(names, (dialog, which) -> {
                        // Deletes the typed "@" at its index, then puts the cursor there so the
                        // chip takes its place. For example, "hi @" with "@" at index 3 becomes
                        // "hi " with the chip inserted at 3.
                        input.getText().delete(at, at + 1);
                        input.setSelection(at);
                        // The chip shows "@" followed by the account name, and it carries that
                        // name and the member's appkey.
                        reminds.insert("@" + names[which], names[which], members.get(which).getAppkey());
                    }).show();
                }, new ImExceptionConsumer(getContext()));
    }
}
