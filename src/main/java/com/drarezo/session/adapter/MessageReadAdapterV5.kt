package com.drarezo.session.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.drarezo.egxt.R
import com.drarezo.im.api.MIMClient
import com.drarezo.im.impl.SidManagerImpl
import com.branoro.glide.GlideUtil
import com.branoro.glide.UserTarget
import com.bumptech.glide.request.transition.Transition
import com.branoro.model.OrganizationUser
import com.branoro.utils.OrgUtils

class MessageReadAdapterV5 : RecyclerView.Adapter<MessageReadAdapterV5.ViewHolder>(){

    private var data: List<String> = ArrayList()

    var onItemClick: ((position: Int, data: List<String>) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_contact_item_v5, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val datas = data[position].split(SidManagerImpl.getDifferentAppSidDelimiter())
        val uid  = datas[0]
        val appKey:String
        if (1 <= datas.lastIndex){
            appKey = datas[1]
        }else {
            appKey = MIMClient.getAppKey()
        }
        // 加载头像和姓名
        holder.nickname.text = uid
        holder.description.text = ""
        GlideUtil.createContactHead(holder.icon, uid, appKey)
        GlideUtil.loadContactInfo(object : UserTarget<View>(holder.icon) {
            override fun onResourceReady(resource: OrganizationUser, transition: Transition<in OrganizationUser>?) {
                holder.nickname.text = resource.name
                OrgUtils.setShowSubtitle(holder.description, resource, OrgUtils.DisplayField.DepartmentName, OrgUtils.DisplayField.PositionName)
            }
        }, null, uid, appKey)
        holder.itemView.setOnClickListener {
            onItemClick?.invoke(position,datas)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun setData(list: List<String>) {
        this.data = list
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var icon: ImageView = itemView.findViewById(R.id.avatar)
        var nickname: TextView = itemView.findViewById(R.id.name)
        var description: TextView = itemView.findViewById(R.id.description)

    }
}
