package com.drarezo.session.adapter.holder

import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.daimajia.swipe.SwipeLayout
import com.drarezo.egxt.R
import com.drarezo.widget.McCheckBox
import com.drarezo.widget.SwipeOptionLayout
import com.drarezo.widget.badge.Badge
import com.drarezo.widget.badge.QBadgeView

class V5SessionAdapterHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {

    val itemIcon: ImageView = itemView!!.findViewById(R.id.message_item_icon)

    val itemTitle: TextView = itemView!!.findViewById(R.id.message_item_title)

    val itemSubtitle: TextView = itemView!!.findViewById(R.id.message_item_subtitle)

    val itemDate: TextView = itemView!!.findViewById(R.id.message_item_date)

    val itemMute: AppCompatImageView =  itemView!!.findViewById(R.id.message_item_mute)

    val itemLayout: View = itemView!!.findViewById(R.id.item_layout)

    val itemTitleIcon: AppCompatImageView = itemView!!.findViewById(R.id.item_title_icon)

    /**
     * 左滑操作布局的删除按钮
     **/
    val actionDelete: TextView = itemView!!.findViewById(R.id.action_delete)

    /**
     * 左滑操作布局的置顶按钮
     **/
    val actionStickyTop: TextView = itemView!!.findViewById(R.id.sticky_top)

    /**
     * 左滑操作布局的根布局
     **/
    val bottomLayout: SwipeOptionLayout  = itemView!!.findViewById(R.id.bottom_layout)

    /**
     * 左滑动操作布局根布局（该布局容器包含bottomLayout）
     **/
    val swipeLayout: SwipeLayout = itemView!!.findViewById(R.id.swipe)

    /**
     * 表面布局（侧滑中不动的布局）
     **/
    val surfaceLayout: View = itemView!!.findViewById(R.id.surface_layout)

    /**选中框选中布局**/
    val actionSelect: View = itemView!!.findViewById(R.id.action_select)
    /**选中框布局**/
    val checkboxLayout: View = itemView!!.findViewById(R.id.checkbox_wrapper)
    /**选中框**/
    val checkbox: McCheckBox = itemView!!.findViewById(R.id.checkbox)

    var badge: Badge = QBadgeView(itemView!!.context).bindTarget(itemIcon)
            .setBadgeGravity(Gravity.END or Gravity.TOP)
            .setBadgeTextSize(10f, true)
            .setShowShadow(false)
            .setGravityOffset(0f, 0f, true)

    fun clear() {
        itemTitle.text = null
        itemSubtitle.text = null
        itemDate.text = null
        itemIcon.setImageDrawable(null)
    }

    fun setUnread(count: Int) {
        badge.setBadgeNumber(count)
        val offset = if (count < 0) 4f else 0f
        badge.setDraggable(count > 0)
        badge.setGravityOffset(offset, offset, true)
    }

    fun hideBadge() {
        badge.hide(false)
    }

    fun setBadgeDragListener(listener: Badge.OnDragStateChangedListener) {
        badge.setOnDragStateChangedListener(listener)
    }
}
