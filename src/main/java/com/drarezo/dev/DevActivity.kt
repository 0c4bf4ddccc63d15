/*
 * The developer menu lists the DeveloperModeAction items that DeveloperBean.getActions returns for
 * this activity. Each item is one row showing its title, and tapping a row runs that action's
 * Runnable. start opens the menu from a given context.
 */
package com.drarezo.dev

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import com.branoro.activity.McBaseActivity
import com.branoro.model.DeveloperModeAction
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.drarezo.egxt.R

/**
 * The developer menu: DeveloperBean's actions, one row each; a tap runs its action.
 */
class DevActivity : McBaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, DevActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dev)
        val list = findViewById<RecyclerView>(R.id.recyclerview)
        list.layoutManager = LinearLayoutManager(this)
        // The actions are fetched once, when the activity is created, so changes made to them
        // later are not shown until the screen is reopened.
        list.adapter = object : BaseQuickAdapter<DeveloperModeAction, BaseViewHolder>(android.R.layout.simple_list_item_1, DeveloperBean.getActions(this)) {
            override fun convert(helper: BaseViewHolder, item: DeveloperModeAction) {
                (helper.itemView as TextView).text = item.title
                // Each bind sets a new click listener, replacing the one the recycled row had for
                // its previous item, so a tap always runs the action of the item shown.
                helper.itemView.setOnClickListener { item.action.run() }
            }
        }
    }

    override fun getActionBarTitle(): Int = R.string.dev_mode
}
