/*
 * Started with a whole Favorite as a serializable extra, this screen reads the favourite's message
 * in onCreate. It fills in the sender's name and the message time, then the body. A rich text
 * message is rendered by RichTextView. A common chat message shows its raw body, and any other
 * subtype shows ChatMessageHelper's common text for it.
 */
package com.drarezo.favorites

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.branoro.activity.McBaseActivity
import com.drarezo.egxt.R
import com.drarezo.im.api.type.MessageType
import com.drarezo.session.chat.ChatMessageHelper
import com.drarezo.session.widget.RichTextView
import com.drarezo.util.TimeUtil

/** A favourite in full: who sent it and when, and its text (a rich text's texts and images). */
class FavoritesDetailActivity : McBaseActivity() {

    companion object {
        private const val EXTRA_FAVORITE = "favorite"

        /**
         * Favorite is Serializable, so it travels whole in the intent; onCreate casts the extra
         * straight back, so the screen must be opened through this method.
         */
        fun start(context: Context, favorite: Favorite) {
            context.startActivity(Intent(context, FavoritesDetailActivity::class.java).putExtra(EXTRA_FAVORITE, favorite))
        }
    }

    override fun getActionBarTitle(): Int = R.string.p_favorites_detail_title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.p_favorites_activity_detail)
        val message = (intent.getSerializableExtra(EXTRA_FAVORITE) as Favorite).message
        findViewById<TextView>(R.id.source).text = message.fName
        findViewById<TextView>(R.id.date).text = TimeUtil.transformMessageTimeFor12(this, message.millisTimestamp)
        // Rich text goes to its own view; every other kind of message is shown as text in the
        // description view.
        if (message.messageSubType == MessageType.SubType.MESSAGE_CHAT_RICHTEXT) {
            findViewById<RichTextView>(R.id.rich_text).render(message)
        } else {
            findViewById<TextView>(R.id.description).text =
                if (message.messageSubType == MessageType.SubType.MESSAGE_CHAT_COMMON) message.body else ChatMessageHelper.getCommonText(this, message)
        }
    }
}
