/*
 * Shows the messages inside one merged chat message as a list, and opens each tapped entry in a
 * way chosen by its subtype. Callers launch it through start, which puts the session name and the
 * message into the intent. onCreate reads them back, attaches the adapter to a RecyclerView, then
 * maps the message on an io thread and hands the result to the adapter on the main thread.
 */
package com.drarezo.favorites

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView

import com.drarezo.egxt.R
import com.drarezo.im.api.model.IMMessage
import com.drarezo.im.api.type.MessageType
import com.drarezo.session.activity.ChatFileActivity
import com.drarezo.session.activity.NavigationActivity
import com.drarezo.session.chat.ChatMessageHelper
import com.drarezo.session.widget.McAudioView
import com.branoro.activity.McBaseActivity

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MergeMsgListActivity : McBaseActivity() {

    /**
     * start writes these keys and onCreate reads them back, so both sides must change together.
     */
    companion object {
        private const val EXTRA_MSG = "message"
        private const val EXTRA_SESSION_NAME = "sessionName"

        /**
         * name may be null and is only used as the toolbar title. onCreate reads message back with
         * getSerializableExtra.
         */
        fun start(context: Context, name: String?, message: IMMessage) {
            val intent = Intent(context, MergeMsgListActivity::class.java)
            intent.putExtra(EXTRA_SESSION_NAME, name)
            intent.putExtra(EXTRA_MSG, message)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the extra is missing, this non-null cast throws, so the activity relies on being
        // opened through start.
        val mergeMsg = intent.getSerializableExtra(EXTRA_MSG) as IMMessage
        setContentView(R.layout.p_favorites_activity_merge_list)
        setToolbarTitle(intent.getStringExtra(EXTRA_SESSION_NAME))

        val adapter = MergeMsgListAdapter()
        adapter.setOnItemClickListener(object : MergeMsgListAdapter.OnItemClickListener{
            override fun onItemClick(holder: MergeMsgHolder, message: IMMessage) {
                // Any subtype not listed here falls to else, and the tap does nothing.
                when(message.messageSubType) {
                    MessageType.SubType.MESSAGE_CHAT_IMAGE -> {
                        activity.run {
                            // The clicked row's icon view is passed to the preview along with a
                            // Favorite built from the same message.
                            FavoritePhotoPreviewActivity.start(this, holder.itemView.findViewById<ImageView>(com.branoro.connect.R.id.icon), Favorite.fromMessage(message))
                        }
                    }
                    MessageType.SubType.MESSAGE_CHAT_SHARE -> {
                        ChatMessageHelper.dealWithShare(context, message.elementShareInfo)
                    }
                    MessageType.SubType.MESSAGE_CHAT_FILE -> {
                        val intent = Intent(context, ChatFileActivity::class.java)
                        intent.putExtra("message", message)
                        startActivity(intent)
                    }
                    MessageType.SubType.MESSAGE_CHAT_COMMON,
                    MessageType.SubType.MESSAGE_CHAT_STICKER,
                    MessageType.SubType.MESSAGE_CHAT_RICHTEXT -> {
                        FavoritesDetailActivity.start(context,Favorite.fromMessage(message))
                    }
                    // A merge nested inside this merge opens another instance of this activity
                    // titled with its fName, so each level of nesting gets its own screen.
                    MessageType.SubType.MESSAGE_CHAT_MERGE -> {
                        MergeMsgListActivity.start(context, message.fName, message)
                    }
                    MessageType.SubType.MESSAGE_CHAT_AUDIO -> {
                        // Audio plays inside the row's own view instead of opening a new screen.
                        holder.itemView.findViewById<McAudioView>(com.branoro.connect.R.id.audio_view).play(message)
                    }
                    MessageType.SubType.MESSAGE_CHAT_LOCATION -> {
                        val intent = Intent(context, NavigationActivity::class.java)
                        // Coordinates go to NavigationActivity as two separate extras, lat and
                        // lon.
                        intent.putExtra("lat", message.elementLocation.latitude)
                        intent.putExtra("lon", message.elementLocation.longitude)
                        startActivity(intent)
                    }
                    else -> {}
                }
            }
        })
        // The adapter is attached before its data arrives, and the subscription below fills it.
        findViewById<RecyclerView>(com.branoro.connect.R.id.list).adapter = adapter
        findViewById<RecyclerView>(com.branoro.connect.R.id.list).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(com.branoro.connect.R.id.list).addItemDecoration(MergeMsgItemDecoration())
        // The single message goes through MergeMsgMapper; subscribeOn moves that mapping off the
        // main thread, and observeOn returns to it before MergeMsgConsumer updates the adapter.
        // Errors go to MergeMsgErrorConsumer instead.
        Observable.just(mergeMsg)
                .map(MergeMsgMapper)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MergeMsgConsumer(adapter), MergeMsgErrorConsumer)
    }
}
