/*
 * Shows a session list for one aid type read from the launching intent. Type 2 gets a
 * V5SessionFragment, type 1 a V5SessionTeamFragment, and any other value leaves the container
 * empty. The type survives recreation through the saved-state bundle and reaches the fragment as
 * the "aid_type" argument. An AidSessionRemoveEvent for the same type closes the screen.
 */
package com.drarezo.session.activity

import android.os.Bundle

import butterknife.ButterKnife

import com.drarezo.egxt.R
import com.drarezo.session.fragment.V5SessionFragment
import com.drarezo.session.fragment.V5SessionTeamFragment
import com.branoro.activity.McBaseActivity
import com.branoro.events.AidSessionRemoveEvent
import com.branoro.utils.FragmentUtil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class V5AidActivity : McBaseActivity() {

    private var aidType: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aid)
        ButterKnife.bind(this)
        fillExtras()
        afterView()
    }

    private fun fillExtras() {
        // A missing extra yields 0, which matches neither branch in afterView, so no fragment is
        // added.
        intent?.apply {
            aidType = getIntExtra(EXTRA_TYPE, 0)
        }
    }

    private fun afterView() {
        var fragment: V5SessionFragment? = null
        // 2: service number aid, 1: group aid
        if (aidType == 2) {
            setToolbarTitle(R.string.session_sn_aid)
            fragment = V5SessionFragment()
        } else if (aidType == 1) {
            setToolbarTitle(R.string.session_group_aid)
            fragment = V5SessionTeamFragment()
        }
        fragment?.apply {
            val bundle = Bundle()
            // aidType is set in fillExtras before this runs, so the fragment always receives the
            // same type that chose it.
            bundle.putInt("aid_type", aidType!!)
            arguments = bundle
            FragmentUtil.replaceFragment(supportFragmentManager, this, R.id.container_session)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(EXTRA_TYPE, aidType!!)
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        savedInstanceState?.apply {
            // This runs after onCreate, so the restored value cannot change the fragment already
            // chosen there. It only keeps the type for later saves and event matching.
            aidType = getInt(EXTRA_TYPE, 0)
        }
        super.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * Delivered on the main thread, so finish is called there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AidSessionRemoveEvent) {
        if (event.aidType == aidType) {
            finish()
        }
    }

    companion object {

        const val EXTRA_TYPE = "type"
    }
}
