/*
 * Shows the fields of a UserVCardModel in a RecyclerView. refresh builds the model from a user and
 * VCardExtInfo, then redraws the list. Each callback asks the model for the field count, item or
 * view type chosen by baseMode.
 */
package com.drarezo.contacts.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.drarezo.contacts.model.UserVCardModel
import com.drarezo.contacts.model.VCardModel
import com.branoro.model.OrganizationUser
import com.branoro.model.VCardExtInfo

class VCardAdapter(var user: OrganizationUser, var baseMode: Boolean = true) :
        RecyclerView.Adapter<VCardViewHolder>() {
    /**
     * Null until refresh runs, and while it is null the list shows no rows.
     */
    internal var vCardModel: UserVCardModel? = null

    // The view type is the layout resource id of the field
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VCardViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return VCardViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return vCardModel?.getFields(baseMode)?.size ?: 0
    }

    override fun onBindViewHolder(holder: VCardViewHolder, position: Int) {
        vCardModel?.getItem(baseMode, position)?.render(holder.itemView, position)
    }

    override fun getItemViewType(position: Int): Int {
        // RecyclerView only asks for positions below getItemCount, which is 0 while vCardModel is
        // null, so this !! is reached only after refresh.
        return vCardModel?.getViewType(baseMode, position)!!
    }

    fun refresh(context: Context, user: OrganizationUser, info: VCardExtInfo) {
        this.user = user
        vCardModel = UserVCardModel(context, user, info)
        notifyDataSetChanged()
    }

    fun getVCardModel(): VCardModel? = vCardModel
}
