/*
 * Binds a message that shows an image: after the parent's binding it loads the message's URL into
 * the item's image view with Glide and forwards taps and long presses to the holder's click
 * callbacks.
 */
package com.branoro.serviceno.adapter.helper

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.drarezo.util.ScreenUtils
import com.branoro.serviceno.R
import com.branoro.serviceno.info.ServiceInfo
import com.branoro.serviceno.info.ServicePushInfo

open class ImageHolder : ContentHolder() {

    override fun bindData(
        push: ServicePushInfo?,
        serviceInfo: ServiceInfo?,
        isHistory: Boolean
    ) {
        super.bindData(push, serviceInfo, isHistory)
        // Layouts without this view keep only the parent's binding.
        if (itemView.findViewById<ImageView>(R.id.image) == null) {
            return
        }
        val width = ScreenUtils.getScreenWidth(itemView.context)
        // The height is 1.2 times the screen width, so a 1080-pixel-wide screen decodes the image
        // at 1080 by 1296.
        Glide.with(itemView.context).load(getImgUrl(push!!))
            .apply(
                RequestOptions()
                    .placeholder(R.drawable.chat_image_downloading9)
                    .error(R.drawable.chat_image_download_failed9)
                    .override(width, (width*1.2).toInt())
            )
            .into(itemView.findViewById(R.id.image))
        itemView.findViewById<ImageView>(R.id.image).setOnClickListener {
            onClick?.invoke(it, push, null)
        }
        itemView.findViewById<ImageView>(R.id.image).setOnLongClickListener {
            onLongClick?.invoke(it, push, null)
            // Returning true consumes the long press, so no tap follows it.
            true
        }
    }

    open fun getImgUrl(message: ServicePushInfo): String? {
        return message.content
    }
}
