package com.drarezo.contacts.model

import android.view.View
import android.widget.TextView

import com.drarezo.contacts.R

/**
 * One line of a person's card: its label and value, drawn into a row of [layoutId]. A field the
 * person hides from the viewer (VCardExtInfo.hiddenFields) is listed without its value.
 */
open class VCardField(val label: String, val value: String?, private val hidden: Boolean) {

    open val layoutId: Int = R.layout.p_contacts_vcard_item

    fun visible(): Boolean = !hidden

    open fun render(itemView: View, position: Int) {
        itemView.findViewById<TextView>(R.id.tv_label).text = label
        itemView.findViewById<TextView>(R.id.tv_value).text =
                if (visible()) value else itemView.context.getString(R.string.p_contacts_vcard_field_hidden)
    }

    /**
     * The value, e.g. the number an action sheet lists and dials.
     */
    override fun toString(): String = value ?: ""
}

/**
 * The person's mail address.
 */
class VCardMailField(label: String, value: String?, hidden: Boolean) : VCardField(label, value, hidden)
