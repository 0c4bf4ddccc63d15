/*
 * Binds a list of department groups to rows that show a name, a member count, and either a create
 * or a view button. setData swaps the whole list and redraws every row. Button taps go, with the
 * row's holder and item, to the single listener set through setOnActionClickListener; with no
 * listener they are dropped. For a department that already has a group id, the row's text comes
 * from the locally stored team. If that lookup fails, the row falls back to the department's own
 * name and count.
 */
package com.drarezo.session.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.drarezo.egxt.R
import com.drarezo.im.api.manager.GroupManager
import com.drarezo.im.api.model.TeamInfo
import com.drarezo.im.api.type.DataFetchType
import com.drarezo.im.model.DepartmentGroup
import com.drarezo.log.MLog

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.ArrayList

class DepartGroupAdapter : RecyclerView.Adapter<DepartGroupAdapter.ViewHolder>() {
    /**
     * Replaced wholesale by setData and never changed in place.
     */
    private var data: List<DepartmentGroup> = ArrayList()
    private var mOnActionClickListener: OnActionClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_department_group_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val departItem = data[position]
        val deptMemberCount = departItem.deptMemberCount
        // Above 3000 members only the tip is shown; the create and view buttons are hidden.
        if(deptMemberCount.toInt()>3000) {
            holder.tip.visibility = View.VISIBLE
            holder.btnCreate.visibility = View.GONE
            holder.btnView.visibility = View.GONE
        } else {
            holder.tip.visibility = View.GONE
            if(departItem.isExistGroup) {
                holder.btnCreate.visibility = View.GONE
                holder.btnView.visibility = View.VISIBLE
            } else {
                holder.btnCreate.visibility = View.VISIBLE
                holder.btnView.visibility = View.GONE
            }
        }
        // Listeners are set again on every bind, so a recycled holder reports the item it
        // currently shows.
        holder.btnCreate.setOnClickListener { v: View ->
            this.mOnActionClickListener?.onCreateClick(v,holder,departItem)
        }

        holder.btnView.setOnClickListener { v: View ->
            this.mOnActionClickListener?.onViewClick(v,holder,departItem)
        }

        // With no group id, the department's own name and count are shown; for example, a
        // department of 12 gets the group_num text formatted with 12.
        if (departItem.groupId == null) {
            holder.name.text = departItem.deptName
            holder.size.text = String.format(holder.itemView.context.getString(R.string.group_num), departItem.deptMemberCount)
        } else {
            // The local lookup runs in map on the subscribing thread. observeOn posts the result
            // to the main thread, so the text is set after this bind has returned.
            Flowable.just(departItem.groupId!!)
                    .map { t: String -> GroupManager.get().getTeam(t, DataFetchType.LOCAL) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ info: TeamInfo? ->
                        // A row rebound meanwhile keeps its new department's text.
                        if (holder.adapterPosition != position) return@subscribe
                        holder.name.text = info?.name
                        holder.size.text = String.format(holder.itemView.context.getString(R.string.group_num), info?.member_num)
                    }) { e: Throwable? ->
                        MLog.e("Local dept team is null : " + departItem.groupId)
                        // The error path makes the same position check before restoring the
                        // department's own name and count.
                        if (holder.adapterPosition != position) return@subscribe
                        holder.name.text = departItem.deptName
                        holder.size.text = String.format(holder.itemView.context.getString(R.string.group_num), departItem.deptMemberCount)
                    }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun setData(list: List<DepartmentGroup>) {
        data = list
        notifyDataSetChanged()
    }

    interface OnActionClickListener{
        fun onCreateClick(view: View, holder: ViewHolder, item: DepartmentGroup)
        fun onViewClick(view: View, holder: ViewHolder, item: DepartmentGroup)
    }

    fun setOnActionClickListener(listener: OnActionClickListener) {
        this.mOnActionClickListener = listener
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name: TextView = itemView.findViewById(R.id.depart_name)
        var size: TextView = itemView.findViewById(R.id.depart_size)
        var tip: TextView = itemView.findViewById(R.id.over_tip)
        var btnCreate: Button = itemView.findViewById(R.id.btn_create)
        var btnView: Button = itemView.findViewById(R.id.btn_view)
    }

}
