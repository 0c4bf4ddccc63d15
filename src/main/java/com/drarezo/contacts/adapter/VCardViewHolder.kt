/*
 * A bare holder for one field view; the model's items render into it.
 */
package com.drarezo.contacts.adapter

import android.support.v7.widget.RecyclerView
import android.view.View

class VCardViewHolder(containerView: View) : RecyclerView.ViewHolder(containerView) {
}
