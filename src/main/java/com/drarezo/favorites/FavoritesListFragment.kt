/*
 * Loads favourites through Favorites.list, filtered by the "types" argument and a keyword, and
 * shows their messages with a MergeMsgListAdapter. Each result replaces both the adapter and the
 * long-press handling with versions built on the new list, so row positions map back into that
 * list. Tapping a row either sends the message to the chat "sid" or opens a viewer chosen by the
 * message's subtype. Deleting asks for confirmation first and, once done, passes the favourite to
 * FavoritesActivity.deleteFavorite.
 */
package com.drarezo.favorites

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.drarezo.egxt.R
import com.drarezo.im.api.manager.ChatManager
import com.drarezo.im.api.model.IMMessage
import com.drarezo.im.api.type.MessageType
import com.drarezo.im.api.type.MessageType.SubType
import com.drarezo.log.MLog
import com.drarezo.session.activity.ChatFileActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

/**
 * The favourites of some kinds ("types"; none: all), those holding the searched keyword. A tap
 * opens one, or, picking for a chat, sends it to the chat ("sid") and closes the favourites; a
 * long press offers to delete it.
 */
class FavoritesListFragment : Fragment() {

    companion object {
        /**
         * A null types array asks the server for every kind of favourite; search reads the array
         * from the arguments each time it runs.
         */
        fun newInstance(types: IntArray?) = FavoritesListFragment().apply { arguments = Bundle().apply { putIntArray("types", types) } }
    }

    /**
     * The list last shown; remove works on this list, so it must stay the same object the adapter
     * and listeners were built from.
     */
    private var favorites: MutableList<Favorite> = ArrayList()
    private var keyword: String? = null
    private var list: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(MergeMsgItemDecoration())
            // Kept so that show can reach the list. It is cleared in onDestroyView, so results
            // that arrive after the view is gone are stored but not drawn.
            list = this
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // In search mode the list stays empty until search is called with a keyword; otherwise all
        // favourites of the given types load at once.
        if (activity?.intent?.getBooleanExtra(FavoritesActivity.EXTRA_SEARCH, false) != true) {
            search(null)
        }
    }

    override fun onDestroyView() {
        list = null
        super.onDestroyView()
    }

    fun search(keyword: String?) {
        this.keyword = keyword
        // Without a context, which is the case when the fragment is detached, the keyword is still
        // recorded but nothing is fetched.
        val context = context ?: return
        Favorites.getInstance(context).list(arguments?.getIntArray("types"), keyword)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ show(it.toMutableList()) }, MLog::e)
    }

    fun remove(favorite: Favorite) {
        // Matching follows Favorite.equals, which compares ids when the favourite has one and
        // messages otherwise. The whole adapter is rebuilt, so removing one of three favourites
        // shows two rows.
        if (favorites.remove(favorite)) show(favorites)
    }

    private fun show(found: MutableList<Favorite>) {
        favorites = found
        // Without a view the results are only kept in favorites.
        val list = list ?: return
        val adapter = MergeMsgListAdapter()
        adapter.setData(found.map { it.message })
        adapter.setOnItemClickListener(object : MergeMsgListAdapter.OnItemClickListener {
            // The adapter's data is found mapped in the same order, so the holder's adapter
            // position indexes found directly.
            override fun onItemClick(holder: MergeMsgHolder, message: IMMessage) = open(holder, found[holder.adapterPosition])
        })
        list.adapter = adapter
        // Listeners from earlier results hold their own older lists; clearing them first stops
        // long presses from reading a stale list.
        list.clearOnChildAttachStateChangeListeners()
        list.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) = view.setOnLongClickListener {
                // The child's adapter position is its index in found, for the same reason a tap's
                // position is.
                confirmDelete(found[list.getChildAdapterPosition(view)])
                true
            }

            override fun onChildViewDetachedFromWindow(view: View) {}
        })
    }

    private fun open(holder: MergeMsgHolder, favorite: Favorite) {
        val activity = activity ?: return
        val message = favorite.message
        if (activity.intent.getBooleanExtra(FavoritesActivity.EXTRA_FOR_CHAT, false)) {
            val sid = activity.intent.getStringExtra("sid")
            // The message is copied into a new message for the chat with the same subtype and
            // body, sent on an io thread; FavoriteResultClickEvent is posted only after the send
            // returns without error.
            Observable.fromCallable { ChatManager.get().send(IMMessage(sid, MessageType.MESSAGE_CHAT, message.messageSubType, message.body)) }
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ EventBus.getDefault().post(FavoriteResultClickEvent()) }, MLog::e)
            return
        }
        // Images, files and merged messages have their own screens; every other subtype opens the
        // detail screen.
        when (message.messageSubType) {
            SubType.MESSAGE_CHAT_IMAGE -> FavoritePhotoPreviewActivity.start(activity, holder.itemView.findViewById<ImageView>(R.id.icon), favorite)
            SubType.MESSAGE_CHAT_FILE -> startActivity(Intent(activity, ChatFileActivity::class.java).putExtra("message", message))
            SubType.MESSAGE_CHAT_MERGE -> MergeMsgListActivity.start(activity, favorite.from, message)
            else -> FavoritesDetailActivity.start(activity, favorite)
        }
    }

    private fun confirmDelete(favorite: Favorite) {
        // The deletion result goes to FavoritesActivity.deleteFavorite, so in any other host a
        // long press does nothing, though it still counts as handled.
        val activity = activity as? FavoritesActivity ?: return
        AlertDialog.Builder(activity).setMessage(R.string.p_favorites_delete_confirm)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                Favorites.getInstance(activity).delete(favorite).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ activity.deleteFavorite(it) }, MLog::e)
            }
            .setNegativeButton(android.R.string.cancel, null).show()
    }
}
