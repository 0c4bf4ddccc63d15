package com.branoro.serviceno.adapter.helper

import android.view.View
import android.widget.TextView

import com.branoro.serviceno.info.ServiceInfo
import com.branoro.serviceno.info.ServicePushInfo

/**
 * Binds a push of a service number's chat into its row (itemView, given by the list that makes the
 * row); each kind of push binds its own content, and this one a text push's text (into the row's
 * android.R.id.text1, when it has one). Taps and long presses of the content go to onClick
 * and onLongClick with the push.
 */
open class ContentHolder {
    lateinit var itemView: View
    var onClick: ((View, ServicePushInfo, Any?) -> Unit)? = null
    var onLongClick: ((View, ServicePushInfo, Any?) -> Unit)? = null

    open fun bindData(push: ServicePushInfo?, serviceInfo: ServiceInfo?, isHistory: Boolean) {
        itemView.findViewById<TextView>(android.R.id.text1)?.text = push?.content
    }
}
