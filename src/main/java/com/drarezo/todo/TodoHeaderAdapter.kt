/*
 * The adapter runs a single header row above a to-do list. The row shows the combined count of
 * pending to-do and @-mention messages. When a PC session is online, it also shows a switch that
 * opens mobile alert muting. The constructor registers with EventBus and with several IM
 * listeners, and passes each one the provider's lifecycle. Most of these callbacks call
 * refreshUnreadCount, which counts on a background pool, stores the total under "user_todo_count"
 * and sends an Int payload for row 0. Binding reads that stored total back, so the count must be
 * persisted before the row is notified.
 */
package com.drarezo.todo

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.GenericLifecycleObserver
import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.drarezo.base.McLifecycleProvider
import com.drarezo.egxt.R
import com.drarezo.im.api.MIMClient
import com.drarezo.im.api.listener.ImSetCacheListener
import com.drarezo.im.api.listener.MessageListener
import com.drarezo.im.api.listener.OnlineStatusListener
import com.drarezo.im.api.listener.UnreadListener
import com.drarezo.im.api.manager.MessageManager
import com.drarezo.im.api.manager.SettingManager
import com.drarezo.im.api.manager.UserManager
import com.drarezo.im.api.model.IMMessage
import com.drarezo.muc.api.MucSdk
import com.drarezo.session.activity.MuteAlertsActivity
import com.drarezo.util.MMKVExtension
import com.drarezo.util.SizeUtils
import com.branoro.adapter.HeaderAdapter
import com.branoro.commonui.util.ScreenUtil
import com.branoro.utils.AppUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TodoHeaderAdapter @SuppressLint("CheckResult")
constructor(val provider: McLifecycleProvider) : HeaderAdapter.HeaderViewAdapter(R.layout.p_msg_todo_recycler_header) {
    private var highlight = false
    /**
     * Latest counts from refreshUnreadCount. It is assigned on the background pool, not the main
     * thread.
     */
    private var event = TodoCountEvent(0, 0)

    /**
     * Computed once in init as half the display width minus 1dp, using integer division. For
     * example, a 1080px display at density 3 gives (1080 - 3) / 2 = 538.
     */
    private var itemWidth = 0

    init {
        EventBus.getDefault().register(this)
        // Unregisters from EventBus on ON_DESTROY, so the bus stops holding this adapter.
        provider.lifecycle.addObserver(GenericLifecycleObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) EventBus.getDefault().unregister(this)
        })
        // The field starts false, so a stored true is written back once and a stored false is not
        // rewritten.
        setHighlight(MMKVExtension.mmkvWithIDcrypt(MucSdk.empId()).getBoolean(KEY_HIGHLIGHT_TODO_HEADER, false))
        // Notices, clears, deletes and recalls all trigger a full recount instead of an
        // incremental adjustment.
        MIMClient.listener<MessageListener>(object : MessageListener {
            override fun onReceiveTodoMsgNotice(notice: IMMessage, innerMsg: List<IMMessage>?) {
                refreshUnreadCount()
            }

            override fun clear(sid: String?) {
                refreshUnreadCount()
            }

            override fun delete(message: IMMessage?) {
                refreshUnreadCount()
            }

            override fun recall(msgs: List<IMMessage>?) {
                refreshUnreadCount()
            }
        }).lifecycle(provider.lifecycle).register()
        MIMClient.listener<OnlineStatusListener>(object : OnlineStatusListener {
            override fun pcChange(isOnline: Boolean) {
                // A Boolean payload makes onBindViewHolder refresh only the PC-dependent views.
                notifyItemChanged(0, isOnline)
            }
        }).lifecycle(provider.lifecycle).register()
        // No payload is sent here, so the header gets a full rebind.
        MIMClient.listener<ImSetCacheListener>({
            notifyItemChanged(0)
        }).lifecycle(provider.lifecycle).register()

        MIMClient.listener<UnreadListener>({
            refreshUnreadCount()
        }).lifecycle(provider.lifecycle).register()

        MIMClient.listener<MessageListener>(object : MessageListener {
            override fun hasRead(vararg mid: String) {
                refreshUnreadCount()
            }
        }).lifecycle(provider.lifecycle).register()

        itemWidth = (ScreenUtil.getDisplayWidth(provider.context) - SizeUtils.dp2px(provider.context, 1F)) / 2
    }

    /**
     * Storage is written only when the value changes, but the field is always updated.
     */
    private fun setHighlight(value: Boolean) {
        if (highlight != value) {
            MMKVExtension.mmkvWithIDcrypt(MucSdk.empId()).putBoolean(KEY_HIGHLIGHT_TODO_HEADER, value)
        }
        highlight = value
    }

    /**
     * 如果待办提醒跟@没变化的话，就不算有新的消息。但是对于SDK来说，他只是返回个最变后的待办消息跟@消息总数量。所以需要我们本地做一些保存。
     */
    private fun hasHighlight(): Boolean {
        val todoCount = MMKVExtension.mmkvWithIDcrypt(MucSdk.empId()).getInt("user_todo_handle_later_count", 0)
        val atMeCount = MMKVExtension.mmkvWithIDcrypt(MucSdk.empId()).getInt("user_todo_at_me_count", 0)
        val total = MMKVExtension.mmkvWithIDcrypt(MucSdk.empId()).getInt("user_todo_count", 0)

        // Highlights when the stored baselines no longer add up to the stored total. For example,
        // baselines 0 and 1 with a total of 6 give true.
        return todoCount + atMeCount != total
    }

    @SuppressLint("CheckResult")
    private fun refreshUnreadCount() {
        /**
        刷新待办的逻辑都在这里
         */
        Observable.fromCallable {
            // Both queries run on AppUtil.appPool() because the callable is subscribed there.
            val todoCount = MessageManager.get().getTodoMsgCount(0).toLong()
            val atCount = MessageManager.get().queryAtMsgCount(false, 0).toLong()
            event = TodoCountEvent(todoCount, atCount)

            // This is posted from the pool thread. The adapter itself subscribes only to
            // RefreshUnread, so this post does not call back into it.
            EventBus.getDefault().post(event)

            var todoHandleLaterCount = MMKVExtension.mmkvWithIDcrypt(MucSdk.empId()).getInt("user_todo_handle_later_count", 0)
            var atMeCount = MMKVExtension.mmkvWithIDcrypt(MucSdk.empId()).getInt("user_todo_at_me_count", 0)
            /**
             * 用户待办数量没有变化，则不算为新的消息。手动删除的情况除外
             */
            if (todoCount < todoHandleLaterCount) {
                todoHandleLaterCount = todoCount.toInt()
                MMKVExtension.mmkvWithIDcrypt(MucSdk.empId()).putInt("user_todo_handle_later_count", todoHandleLaterCount)
            } else if (todoCount > todoHandleLaterCount.toLong()) {
                MMKVExtension.mmkvWithIDcrypt(MucSdk.empId()).putInt("user_todo_handle_later_count", 0)
            }
            // The same baseline rule as above, applied to @-mention counts.
            if (atCount < atMeCount) {
                atMeCount = atCount.toInt()
                MMKVExtension.mmkvWithIDcrypt(MucSdk.empId()).putInt("user_todo_at_me_count", atMeCount)
            } else if (atCount > atMeCount.toLong()) {
                MMKVExtension.mmkvWithIDcrypt(MucSdk.empId()).putInt("user_todo_at_me_count", 0)
            }

            // The sum is a Long and is narrowed with toInt when stored.
            return@fromCallable todoCount + atCount
        }.subscribeOn(AppUtil.appPool())
                .compose(provider.bindToLifecycle<Long>())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { count ->
                    MMKVExtension.mmkvWithIDcrypt(MucSdk.empId()).putInt("user_todo_count", count.toInt())
                    // The Int payload only selects refreshHandleLaterCount, which rereads the
                    // value just stored. For that reason the putInt above must run before this
                    // call.
                    notifyItemChanged(0, count.toInt())
                }
                .subscribe()
    }

    /**
     * Only the first payload is inspected. An unknown type falls back to a full bind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            when (payloads[0]) {
                is Int -> refreshHandleLaterCount(holder)
                is Boolean -> {
                    refreshHandleLaterLayout(holder)
                    refreshRemindView(holder)
                }
                else -> onBindViewHolder(holder, position)
            }
        }
    }

    /**
     * Only RelativeLayout children are resized. A null or other view is skipped.
     */
    private fun setLayoutWidth(layout: View){
        if(layout is RelativeLayout){
            layout.layoutParams.width = itemWidth
            layout.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    /**
     * A full bind applies the width to the first child of both layouts, then sets the count text,
     * icon and PC-dependent views.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        setLayoutWidth(holder.itemView.findViewById<RelativeLayout>(R.id.handle_later_layout).getChildAt(0))

        setLayoutWidth(holder.itemView.findViewById<RelativeLayout>(R.id.mobile_remind_layout).getChildAt(0))

        holder.itemView.findViewById<RelativeLayout>(R.id.handle_later_layout).run {
            setOnClickListener { }
        }
        refreshHandleLaterCount(holder)

        holder.itemView.findViewById<AppCompatTextView>(R.id.content).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(holder.itemView.context
                , R.drawable.p_msg_todo_delay_icon)
                , null
                , null
                , null)

        refreshHandleLaterLayout(holder)
        refreshRemindView(holder)
    }

    private fun refreshHandleLaterCount(holder: ViewHolder) {
        // Reads the total persisted in refreshUnreadCount's doOnNext, not the event field.
        val count = MMKVExtension.mmkvWithIDcrypt(MucSdk.empId()).getInt("user_todo_count", 0)
        holder.itemView.findViewById<AppCompatTextView>(R.id.content).text = holder.itemView.context.getString(R.string.p_msg_todo_msg_count_format, count)

        // A highlighted colour is used when hasHighlight finds the baselines out of step with the
        // total.
        holder.itemView.findViewById<AppCompatTextView>(R.id.content).setTextColor(
                if (hasHighlight()) {
                    ContextCompat.getColor(holder.itemView.context, R.color.A05)
                } else {
                    ContextCompat.getColor(holder.itemView.context, R.color.M08)
                })
    }

    private fun refreshHandleLaterLayout(holder: ViewHolder) {
        // Sets the same visibility that refreshRemindView also applies.
        if (UserManager.get().isPcOnline) {
            holder.itemView.findViewById<View>(R.id.vertical_line).visibility = View.VISIBLE
            holder.itemView.findViewById<RelativeLayout>(R.id.mobile_remind_layout).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<View>(R.id.vertical_line).visibility = View.GONE
            holder.itemView.findViewById<RelativeLayout>(R.id.mobile_remind_layout).visibility = View.GONE
        }
    }

    private fun refreshRemindView(holder: ViewHolder) {
        val textView = holder.itemView.findViewById<TextView>(R.id.mobile_remind_on_off)
        val layout = holder.itemView.findViewById<RelativeLayout>(R.id.mobile_remind_layout)

        if (UserManager.get().isPcOnline) {

            // The click listener is attached only while the PC is online. When offline, the layout
            // is hidden instead.
            layout.setOnClickListener {
                // The view's context is cast to Activity, so the header must be inflated from an
                // Activity context.
                it.context.startActivity(Intent(it.context, MuteAlertsActivity::class.java))
                (it.context as Activity).overridePendingTransition(R.anim.p_start_bottom_in
                        , R.anim.p_start_bottom_silent)
            }
            // The label and icon follow the mute setting: the "on" texts are shown when alerts are
            // not muted.
            if (!SettingManager.get().isMuteAlerts) {
                textView.setText(R.string.p_session_mobile_remind_on)
                textView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(holder.itemView.context
                        , R.drawable.p_msg_todo_remind_on)
                        , null
                        , null
                        , null)
            } else {
                textView.setText(R.string.p_session_mobile_remind_off)

                textView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(holder.itemView.context
                        , R.drawable.p_msg_todo_remind_off)
                        , null
                        , null
                        , null)
            }

            (holder.itemView.findViewById<View>(R.id.vertical_line)).visibility = View.VISIBLE
            layout.visibility = View.VISIBLE

        } else {
            (holder.itemView.findViewById<View>(R.id.vertical_line)).visibility = View.GONE
            layout.visibility = View.GONE
        }
    }

    /**
     * Loads the counts once when the header is attached, before any IM callback arrives.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        refreshUnreadCount()
    }

    /**
     * Any code can post RefreshUnread to force a recount. This handler runs on the main thread,
     * and the counting moves to the pool.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshUnread) {
        refreshUnreadCount()
    }

    /**
     * An empty marker type used only as an EventBus event.
     */
    class RefreshUnread

    companion object {
        /**
         * Stored in the encrypted storage keyed by the current employee ID, like the to-do
         * counters.
         */
        private const val KEY_HIGHLIGHT_TODO_HEADER = "highlight_todo_header"
    }

}
