/*
 * Shows a list of chat messages as RecyclerView rows, choosing a row layout by message sub-type
 * and filling it by type. getItemViewType returns the raw subType number, onCreateViewHolder maps
 * that number to a layout, and onBindViewHolder switches on messageSubType to fill that layout's
 * views, so both switches must agree on which view ids each layout holds. setData feeds the list,
 * and row taps go to the single listener registered through setOnItemClickListener. Image
 * thumbnails and audio files load asynchronously through Glide, with the message passed along as a
 * request option.
 */
package com.drarezo.favorites

import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.drarezo.egxt.R
import com.drarezo.im.api.model.IMMessage
import com.drarezo.im.api.type.MessageType
import com.drarezo.im.api.utils.ImMessageFileHelper
import com.drarezo.session.chat.ChatMessageHelper
import com.drarezo.session.widget.McAudioView
import com.drarezo.session.widget.RichTextView
import com.drarezo.util.FileUtils
import com.drarezo.util.SizeUtils
import com.drarezo.util.TimeUtil
import com.branoro.glide.FileTarget
import com.branoro.glide.GlideApp
import com.branoro.glide.GlideUtil
import com.branoro.glide.IMUriLoader
import com.branoro.glide.ImImageRequestListener
import com.branoro.glide.McUri
import com.branoro.model.ImageSizeInfo
import com.branoro.utils.FileUtil

import java.io.File

class MergeMsgListAdapter : RecyclerView.Adapter<MergeMsgHolder>() {
    /**
     * Owned by the adapter and only ever grown by setData; positions index straight into it.
     */
    private val data: ArrayList<IMMessage> = arrayListOf()

    /**
     * Stays null until setOnItemClickListener is called; taps before that do nothing.
     */
    private var mOnItemClickListener: OnItemClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MergeMsgHolder {
        var layoutResId: Int
        when (viewType) {
            // Transfer-audio and plain text rows share the text layout.
            MessageType.SubType.MESSAGE_CHAT_TRANSFER_AUDIO.value, MessageType.SubType.MESSAGE_CHAT_COMMON.value -> {
                layoutResId = R.layout.p_favorites_recycler_item_txt
            }
            MessageType.SubType.MESSAGE_CHAT_AUDIO.value -> layoutResId = R.layout.p_favorites_recycler_item_audio
            MessageType.SubType.MESSAGE_CHAT_IMAGE.value -> layoutResId = R.layout.p_favorites_recycler_item_image
            MessageType.SubType.MESSAGE_CHAT_FILE.value -> layoutResId = R.layout.p_favorites_recycler_item_file
            MessageType.SubType.MESSAGE_CHAT_SHARE.value -> layoutResId = R.layout.p_favorites_recycler_item_link
            MessageType.SubType.MESSAGE_CHAT_LOCATION.value -> layoutResId = R.layout.p_favorites_recycler_item_location
            MessageType.SubType.MESSAGE_CHAT_RICHTEXT.value -> layoutResId =
                R.layout.p_favorites_recycler_item_richtext
            MessageType.SubType.MESSAGE_CHAT_MERGE.value -> layoutResId = R.layout.p_favorites_recycler_item_merge
            // Video rows also use the text layout and are filled by the bind method's fallback
            // branch.
            MessageType.SubType.MESSAGE_CHAT_VIDEO.value -> layoutResId = R.layout.p_favorites_recycler_item_txt
            else -> layoutResId = R.layout.p_favorites_recycler_item_unknown
        }
        // Any sub-type not listed above gets the unknown layout.
        return MergeMsgHolder(parent, layoutResId)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: MergeMsgHolder, position: Int) {
        val msg = data[position]
        // Source and date are set before the type switch, so every layout is expected to contain
        // these two ids.
        holder.itemView.findViewById<TextView>(R.id.source).text = msg.fName
        holder.itemView.findViewById<TextView>(R.id.date).text =
            TimeUtil.transformMessageTimeFor12(holder.itemView.context, msg.millisTimestamp)
        holder.itemView.setOnClickListener {
            // The listener field is read at click time, so a listener set after binding still
            // receives taps on rows already on screen.
            mOnItemClickListener?.onItemClick(holder, msg)
        }
        when (msg.messageSubType) {
            MessageType.SubType.MESSAGE_CHAT_COMMON -> {
                holder.itemView.findViewById<TextView>(R.id.description).text = msg.body
            }
            MessageType.SubType.MESSAGE_CHAT_IMAGE -> {
                // Holders are reused across rows, so the icon's size settings are applied again on
                // every image bind.
                holder.itemView.findViewById<ImageView>(R.id.icon).run {
                    val layoutParams = layoutParams
                    layoutParams.width = 0
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    setLayoutParams(layoutParams)
                }
                // With wrap-content height and adjustViewBounds, the height follows the image's
                // aspect ratio, capped at 200dp.
                holder.itemView.findViewById<ImageView>(R.id.icon).maxHeight =
                        SizeUtils.dp2px(holder.itemView.context, 200f)
                holder.itemView.findViewById<ImageView>(R.id.icon).adjustViewBounds = true
                // The "thum=1" query parameter asks for a thumbnail, and the IMUriLoader.MSG
                // option hands the message itself to the loader.
                GlideApp.with(holder.itemView.context)
                        .load(McUri.toImUri(msg).appendQueryParameter("thum", "1").build())
                        .placeholder(GlideUtil.getImagePlaceholderDrawable(holder.itemView.context))
                        .error(GlideUtil.getImageErrorDrawable(holder.itemView.context))
                        .apply(RequestOptions().set(IMUriLoader.MSG, msg))
                        .centerCrop()
                        .listener(
                                ImImageRequestListener(
                                        holder.itemView.findViewById<ImageView>(R.id.icon),
                                        R.string.p_session_file_expire_tips,
                                        R.string.p_session_file_bucket_error_tips
                                )
                        )
                        .into(holder.itemView.findViewById<ImageView>(R.id.icon))
            }
            MessageType.SubType.MESSAGE_CHAT_AUDIO -> {
                holder.itemView.findViewById<McAudioView>(R.id.audio_view).setTint(Color.WHITE)
                holder.itemView.findViewById<McAudioView>(R.id.audio_view).duration =
                        ImMessageFileHelper.getDuration(msg)
                // Starts disabled on each bind, so a reused holder cannot play until this row's
                // file arrives.
                holder.itemView.findViewById<McAudioView>(R.id.audio_view).isEnabled = false
                GlideApp.with(holder.itemView)
                        .asFile()
                        .load(McUri.toImUri(msg).build())
                        .apply(RequestOptions().set(IMUriLoader.MSG, msg))
                        .listener(object : RequestListener<File> {
                            override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<File>?,
                                    isFirstResource: Boolean
                            ): Boolean {
                                // Returning false lets Glide continue its normal failure handling
                                // for the target.
                                return false
                            }

                            override fun onResourceReady(
                                    resource: File?,
                                    model: Any?,
                                    target: Target<File>?,
                                    dataSource: DataSource?,
                                    isFirstResource: Boolean
                            ): Boolean {
                                // 音频文件就绪后允许点击播放
                                holder.itemView.findViewById<McAudioView>(R.id.audio_view).isEnabled = true
                                // Returning false lets Glide still deliver the file to the
                                // FileTarget.
                                return false
                            }
                        })
                        .into(FileTarget(holder.itemView.findViewById<McAudioView>(R.id.audio_view)))
            }
            MessageType.SubType.MESSAGE_CHAT_FILE -> {
                val fileElement = ImMessageFileHelper.elementFile(msg)
                val name = fileElement.fName
                // When the element has no name, the icon, name and size views are left as they
                // are.
                if (name != null) {
                    holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(
                            FileUtil.getFileIcon(FileUtils.getFileExtension(name))
                    )
                    holder.itemView.findViewById<TextView>(R.id.name).text = name
                    holder.itemView.findViewById<TextView>(R.id.size).text =
                            FileUtils.byte2FitMemorySize(fileElement.fSize)
                }
            }
            MessageType.SubType.MESSAGE_CHAT_SHARE -> {
                holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.p_favorites_link_icon)
                holder.itemView.findViewById<TextView>(R.id.description).text = msg.elementShareInfo.title
            }
            MessageType.SubType.MESSAGE_CHAT_LOCATION -> {
                holder.itemView.findViewById<TextView>(R.id.name).text = msg.elementLocation.desc
            }
            MessageType.SubType.MESSAGE_CHAT_RICHTEXT -> {
                val richTextView = holder.itemView.findViewById<RichTextView>(R.id.rich_text)
                // The tag marks one-time setup for this view: it is null or false on first bind
                // and true afterwards, so the styling below runs once per view, not once per bind.
                if (richTextView.getTag() == null || richTextView.getTag() == false) {
                    // Images in the rich text are shown as 50dp squares.
                    val item_size = SizeUtils.dp2px(holder.itemView.context, 50f)
                    // 设置方向：横向
                    richTextView.setOrientation(LinearLayout.HORIZONTAL)
                    // 设置图片裁剪方式
                    richTextView.setTransformation(CenterCrop())
                    // 设置图片大小
                    richTextView.setImageSizeInfo(ImageSizeInfo(item_size, item_size))
                    // 设置文本行数
                    richTextView.setMaxTextLine(3)
                    // 设置不响应触摸事件
                    richTextView.setEnableTouch(false)
                    // 设置分割线对象
                    val drawable = ShapeDrawable()
                    // A transparent 10dp square divider works only as spacing between the rich
                    // text's children.
                    drawable.paint.color = Color.TRANSPARENT
                    drawable.intrinsicWidth = SizeUtils.dp2px(richTextView.context, 10f)
                    drawable.intrinsicHeight = drawable.intrinsicWidth
                    richTextView.setDividerDrawable(drawable)
                    // 设置分割线的位置：中间
                    richTextView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE)
                    richTextView.setTag(true)
                }
                // Content is rendered on every bind, even when the one-time setup is skipped.
                holder.itemView.findViewById<RichTextView>(R.id.rich_text).render(msg)
            }

            MessageType.SubType.MESSAGE_CHAT_MERGE -> {
                // Merge rows hide the icon and show a boxed preview of the nested messages
                // instead.
                holder.itemView.findViewById<ImageView>(R.id.icon).visibility = View.GONE
                holder.itemView.findViewById<ConstraintLayout>(R.id.container)
                        .setBackgroundResource(R.drawable.p_favorites_recycler_item_container_bg)
                // Only a non-null, non-empty nested list updates the preview lines.
                msg.elementMergeMsg?.takeIf { it.size > 0 }?.run {
                    val container = holder.itemView.findViewById<ViewGroup>(R.id.container)
                    val childCount = container.childCount
                    // Child 0 is skipped and each later child is treated as a TextView. For
                    // example, with 4 children and 2 nested messages, children 1 and 2 show
                    // messages 0 and 1, and child 3 is hidden.
                    for (i in 1 until childCount) {
                        val line = container.getChildAt(i) as TextView
                        val index = i - 1
                        if (index < this.size) {
                            line.visibility = View.VISIBLE
                            // Each line reads as the sender name, a colon, and the message's
                            // common text.
                            line.text =
                                    (this[index]).fName + ":" + ChatMessageHelper.getCommonText(container.context, this[index])
                        } else {
                            line.visibility = View.GONE
                        }
                    }
                }
            }
            else -> {
                // Fallback for every sub-type without its own branch, including video and transfer
                // audio, using ChatMessageHelper's common text.
                holder.itemView.findViewById<TextView>(R.id.description).text =
                        ChatMessageHelper.getCommonText(holder.itemView.context, msg)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Returns the raw subType number, which onCreateViewHolder matches against the SubType
        // values.
        return data[position].subType
    }

    fun setData(msgList: List<IMMessage>) {
        // Appends rather than replaces, so earlier items stay; the whole list is then redrawn.
        data.addAll(msgList)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mOnItemClickListener = listener
    }

    /**
     * Receives the tapped holder together with the message bound to it.
     */
    interface OnItemClickListener {
        fun onItemClick(holder: MergeMsgHolder, message: IMMessage)
    }
}
