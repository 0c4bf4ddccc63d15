/*
 * Splits a team's members into those who have read a message and those who have not. Readers and
 * members are fetched together on an IO thread, members from local data and then the server. The
 * user is left out, and the members are split by whether they are readers. Each list gets its own
 * adapter. A row carries the account and appkey joined by the session delimiter, and tapping it
 * opens that person's card.
 */
package com.drarezo.session.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.branoro.activity.McBaseActivity
import com.drarezo.contacts.activity.APPKEY_EXTRA
import com.drarezo.contacts.activity.UID_EXTRA
import com.drarezo.contacts.activity.V5VCardActivity
import com.drarezo.egxt.R
import com.drarezo.im.api.MIMClient
import com.drarezo.im.api.exception.ImExceptionConsumer
import com.drarezo.im.api.manager.GroupManager
import com.drarezo.im.api.manager.MessageManager
import com.drarezo.im.api.type.DataFetchType
import com.drarezo.im.impl.SidManagerImpl
import com.drarezo.session.adapter.MessageReadAdapterV5

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Who of the team "sid" has read the user's message "mid", and who has not; a row opens that
 * person's card.
 */
class MessageReadActivity : McBaseActivity() {

    override fun getActionBarTitle(): Int = R.string.p_session_notice_read

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_read)
        val read = list(R.id.read_list)
        val unread = list(R.id.unread_list)
        val sid = intent.getStringExtra("sid")
        val mid = intent.getStringExtra("mid")
        // Both fetches run inside one callable, so a failure in either one reaches the
        // ImExceptionConsumer.
        Observable.fromCallable {
            val readers = MessageManager.get().getReaders(mid)
            // For example, members a, b and the user, with readers {a}, give the pair ([a], [b]).
            GroupManager.get().getMembers(sid, DataFetchType.LOCAL_REMOTE)
                    .filter { it.account != MIMClient.getUsername() }
                    .partition { it.account in readers }
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe({ (has, not) ->
                    read.setData(has.map { it.account + SidManagerImpl.getDifferentAppSidDelimiter() + it.appkey })
                    // Rows hold account, delimiter and appkey; the click handler reads person[0]
                    // as the uid and person[1] as the appkey.
                    unread.setData(not.map { it.account + SidManagerImpl.getDifferentAppSidDelimiter() + it.appkey })
                }, ImExceptionConsumer(this))
    }

    /**
     * Sets up one RecyclerView by id and returns its adapter, so the subscriber can fill it later.
     */
    private fun list(id: Int): MessageReadAdapterV5 {
        val adapter = MessageReadAdapterV5()
        adapter.onItemClick = { _, person ->
            startActivity(Intent(this, V5VCardActivity::class.java).putExtra(UID_EXTRA, person[0]).putExtra(APPKEY_EXTRA, person[1]))
        }
        findViewById<RecyclerView>(id).apply {
            layoutManager = LinearLayoutManager(context)
            // Inside apply, this.adapter is the RecyclerView's property, while the bare adapter is
            // the local one built above.
            this.adapter = adapter
        }
        return adapter
    }
}
