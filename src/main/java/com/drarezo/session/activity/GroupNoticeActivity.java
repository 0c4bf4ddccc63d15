/*
 * Shows a team's notices from the stored message table. The session id comes from the extra "sid",
 * and the toolbar title from "name". The query runs on an IO thread, and its result is handed to
 * the adapter on the main thread. The adapter draws each notice subtype as a notice row.
 */
package com.drarezo.session.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.branoro.activity.McBaseActivity;
import com.drarezo.egxt.R;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.log.MLog;
import com.drarezo.session.chat.ChatMessageAdapter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * A team's notices, newest first, each with its time, sender and whether the user has read it.
 * Opened from a notice's notification, with the team's session "sid" and "name" (and "uid").
 */
public class GroupNoticeActivity extends McBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_notice);
        setToolbarTitle(getIntent().getStringExtra("name"));
        RecyclerView list = findViewById(R.id.notice_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        ChatMessageAdapter adapter = new ChatMessageAdapter();
        list.setAdapter(adapter);
        // Arguments bind in order to sid, type and subtype, with the type values passed as
        // strings. ORDER BY timestamp DESC puts the newest first. The adapter's page stays null,
        // so image taps do nothing here.
        Observable.fromCallable(() -> ChatMessageAdapter.query(
                "SELECT * FROM message WHERE sid = ? AND type = ? AND subtype = ? ORDER BY timestamp DESC",
                getIntent().getStringExtra("sid"), String.valueOf(MessageType.MESSAGE_NOTIFICATION.getTypeValue()),
                String.valueOf(MessageType.SubType.MESSAGE_NOTIFICATION_TEAM_BULLETIN.getValue())))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(adapter::setData, MLog::e);
    }
}
