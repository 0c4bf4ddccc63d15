/*
 * Binds each OrganizationUser to one item_me_position row. It writes the department path and the
 * position name, joined by an underscore, into an AlignTextView, then picks the alignment from how
 * many lines that text takes.
 */
@file:JvmName("MePositionAdapterKt")

package com.drarezo.me.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.drarezo.egxt.R
import com.branoro.model.OrganizationUser

import me.codeboy.android.aligntextview.AlignTextView

/**
 * 我的职位信息
 */
const val layoutId: Int = R.layout.item_me_position

/**
 * 我的职位信息
 */
class MePositionAdapter(data: List<OrganizationUser>?)
    : BaseQuickAdapter<OrganizationUser, BaseViewHolder>(R.layout.item_me_position, data) {


    override fun convert(helper: BaseViewHolder?, user: OrganizationUser?) {
        val view = helper?.itemView?.findViewById<AlignTextView>(R.id.my_info_position)
        user?.apply {
            view?.apply {
                text = departmentPathName + "_" + positionname
                // Text that fits on one line is right-aligned, and text that wraps onto two or
                // more lines is left-aligned. lineCount is read straight after the text is set.
                if (lineCount <= 1) {
                    setAlign(AlignTextView.Align.ALIGN_RIGHT)
                } else {
                    setAlign(AlignTextView.Align.ALIGN_LEFT)
                }
            }
        }
    }
}
