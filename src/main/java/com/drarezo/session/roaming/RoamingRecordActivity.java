/*
 * Lists the visible, undeleted chat messages of one sender in one session, newest first, read from
 * the message table off the main thread. onCreate sets up the list and adapter, then runs the
 * query and parsing on an IO thread. The finished list goes to the adapter on the main thread and
 * errors go to the log. The work is tied to the activity's lifecycle through bindToLifecycle.
 */
package com.drarezo.session.roaming;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.branoro.activity.McBaseActivity;
import com.drarezo.egxt.R;
import com.drarezo.favorites.MergeMsgListAdapter;
import com.drarezo.im.api.manager.MessageManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMRawColumn;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.log.MLog;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** The chat messages one member ("memberUid", "memberName") sent in the session ("sid"), newest first. */
public class RoamingRecordActivity extends McBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_favorites_activity_merge_list);
        setToolbarTitle(getIntent().getStringExtra("memberName"));
        MergeMsgListAdapter adapter = new MergeMsgListAdapter();
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        String sid = getIntent().getStringExtra("sid");
        String member = getIntent().getStringExtra("memberUid");
        // The query and parsing sit inside fromCallable, so nothing touches the database until
        // subscription, and subscribeOn moves that work to Schedulers.io().
        Observable.fromCallable(() -> {
            List<IMMessage> messages = new ArrayList<>();
            // Parameters are bound in order: sid, sender uid, and the chat type's numeric value as
            // a string. Rows marked deleted or not visible are skipped.
            for (IMRawColumn column : MessageManager.get().query("SELECT * FROM message WHERE sid = ? AND fId = ? AND type = ? "
                    + "AND msgIsDeleted = 0 AND visible = 1 ORDER BY timestamp DESC", sid, member, String.valueOf(MessageType.MESSAGE_CHAT.getTypeValue()))) {
                // Each row is parsed into its own new IMMessage.
                messages.add(MessageManager.get().parse(column, new IMMessage()));
            }
            return messages;
        }).subscribeOn(Schedulers.io()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(adapter::setData, MLog::e);
    }
}
