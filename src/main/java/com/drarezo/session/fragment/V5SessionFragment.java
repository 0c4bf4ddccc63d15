/*
 * Lists sessions from the message store for one aid type. onCreateView shows the "+" shortcut and
 * the to-do header only for aid type 0, registers as a SessionListener and calls changed().
 * changed() queries the shown sessions of that aid type whose sid type matches sidTypes(), and on
 * an io thread builds each session's subtext from its last message. It then hands both lists to
 * the adapter on the main thread. changed() runs again on session, read-state and receive-mode
 * events, while time zone and head picture events only redraw the rows. V5SessionTeamFragment
 * narrows the list by overriding sidTypes().
 */
package com.drarezo.session.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.commonui.event.SessionUpdateReadEvent;
import com.branoro.events.RecModeChangeEvent;
import com.branoro.events.TimeZoneChangeEvent;
import com.branoro.fragment.McBaseFragment;
import com.drarezo.egxt.R;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.SessionListener;
import com.drarezo.im.api.manager.MessageManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMRawColumn;
import com.drarezo.im.api.model.SessionBase;
import com.drarezo.log.MLog;
import com.drarezo.me.events.HeadChangeEvent;
import com.drarezo.session.adapter.V5SessionAdapter;
import com.drarezo.session.bean.SessionSubtextBean;
import com.drarezo.session.events.SessionHasReadEvent;
import com.drarezo.session.widget.sessionshortcut.SessionShortCutView;
import com.drarezo.todo.TodoHeaderAdapter;
import com.drarezo.widget.adapter.MergeAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The session list: the sessions of one aid (argument "aid_type"; 0, the main list, has the to-do
 * header above them and the "+" that shows the shortcuts: new group chat, department groups ...),
 * pinned ones first, then newest first. It loads them again when they change and draws them again
 * when the time zone or head pictures change. Pulled down, the list shows the header under it.
 */
public class V5SessionFragment extends McBaseFragment implements SessionListener {

    private final V5SessionAdapter adapter = new V5SessionAdapter();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_v5_session, container, false);
        RecyclerView list = view.findViewById(R.id.session_list);
        View shortcut = view.findViewById(R.id.session_shortcut);
        shortcut.setVisibility(aidType() == 0 ? View.VISIBLE : View.GONE);
        shortcut.setOnClickListener(v -> SessionShortCutView.show(this, v, null, SessionShortCutView.getSessionActionList()));
        // Initialises SessionSubtextBean before changed() calls SessionSubtextBean.subtext for
        // each session's last message.
        SessionSubtextBean.init(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // For aid type 0 the list gets a MergeAdapter built from the to-do header and the session
        // adapter; any other aid type shows only the session adapter.
        list.setAdapter(aidType() == 0 ? new MergeAdapter(new TodoHeaderAdapter(this), adapter) : adapter);
        MIMClient.registerListener(getLifecycle(), this);
        changed();
        return view;
    }

    protected int aidType() {
        // With no arguments the aid type is 0, the main list. A bundle without "aid_type" also
        // gives 0, because Bundle.getInt returns 0 for a missing key.
        return getArguments() == null ? 0 : getArguments().getInt("aid_type");
    }

    /** The SidType names of the sessions listed, as a LIKE pattern. */
    protected String sidTypes() {
        // "%" matches every sid type, so the base list applies no type filter.
        // V5SessionTeamFragment returns GROUPCHAT's name to list only that type.
        return "%";
    }

    @Override
    public void changed() {
        // The aid type is read on the calling thread, before the work moves to io, and is bound to
        // the query as a string parameter.
        String aidType = String.valueOf(aidType());
        Observable.fromCallable(() -> {
            // Ordering by the top flag DESC first puts pinned sessions first, and within each
            // group the last-activity column DESC puts the newest first. The aid type and the sid
            // type pattern are bound as parameters, not joined into the SQL.
            List<IMRawColumn> sessions = MessageManager.get().query("SELECT * FROM " + SessionBase.TABLE_NAME + " WHERE "
                    + SessionBase.COLUMN_SESSION_SHOWN + " = 1 AND " + SessionBase.COLUMN_AID_TYPE + " = ? AND "
                    + SessionBase.COLUMN_SESSION_SIDTYPE + " LIKE ? ORDER BY " + SessionBase.COLUMN_IS_TOP + " DESC, "
                    + SessionBase.COLUMN_SESSION_LAST + " DESC", aidType, sidTypes());
            List<String> subtexts = new ArrayList<>();
            for (IMRawColumn session : sessions) {
                // Loads the last message by its stored id. A missing message gives an empty
                // subtext, so subtexts stays index-aligned with sessions: three sessions always
                // give three subtexts.
                IMMessage last = MessageManager.get().queryById(session.getInt(SessionBase.COLUMN_SESSION_MSGID));
                subtexts.add(last == null ? "" : SessionSubtextBean.subtext(last));
            }
            return Pair.create(sessions, subtexts);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(found -> adapter.setData(found.first, found.second), MLog::e);
    }

    /**
     * The time shown depends on the zone, so the rows are redrawn without querying again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TimeZoneChangeEvent event) {
        adapter.notifyDataSetChanged();
    }

    /**
     * changed() only builds and subscribes the Observable, and its result is delivered on the main
     * thread, so calling it from this background handler works.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(SessionUpdateReadEvent event) {
        changed();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(RecModeChangeEvent event) {
        changed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SessionHasReadEvent event) {
        changed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HeadChangeEvent event) {
        adapter.notifyDataSetChanged();
    }
}
