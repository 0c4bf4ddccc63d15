package com.drarezo.start.bean

import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.branoro.bean.ConfigBean
import com.branoro.fragment.McDialogFragment
import com.drarezo.egxt.R

/**
 * The server setting of a proof-of-concept build (a package name ending in "poc"): there the
 * login screen offers the setting screen, and login waits until a server host is set. Other
 * builds have neither.
 */
class PocBean {

    companion object {
        /** The setting screen, which keeps the host it is given under KEY_HOST. */
        const val SETTING_ACTIVITY = "com.drarezo.start.activity.PocSettingActivity"
        const val KEY_HOST = "poc_host"

        private fun isPoc(activity: FragmentActivity) = activity.packageName.endsWith("poc")

        private fun openSetting(activity: FragmentActivity) {
            activity.startActivity(Intent().setClassName(activity, SETTING_ACTIVITY))
        }

        /**
         * Shows the link to the setting screen in a POC build, hides it in any other.
         */
        fun click(textView: TextView, activity: FragmentActivity) {
            if (!isPoc(activity)) {
                textView.visibility = View.GONE
                return
            }
            textView.visibility = View.VISIBLE
            textView.setOnClickListener { openSetting(activity) }
        }

        /**
         * Whether login may go on: always outside a POC build; in one, once a host is set, else a
         * dialog leads to the setting screen.
         */
        fun check(activity: FragmentActivity): Boolean {
            if (!isPoc(activity) || !ConfigBean.getInstance().get(KEY_HOST).isNullOrEmpty()) {
                return true
            }
            McDialogFragment.newInstance(AlertDialog.Builder(activity)
                    .setMessage(R.string.util_poc_not_configured)
                    .setPositiveButton(R.string.util_poc_configure) { _, _ -> openSetting(activity) }
                    .setNegativeButton(android.R.string.cancel, null)
                    .create())
                    .show(activity.supportFragmentManager)
            return false
        }
    }
}
