/*
 * Hosts a V5SessionFragment in the page's frame layout and sets the toolbar title to the home
 * message string. The content view is set before the replace, so the container already exists.
 */
package com.drarezo.session.activity

import android.os.Bundle

import com.drarezo.egxt.R
import com.drarezo.session.fragment.V5SessionFragment
import com.branoro.activity.McBaseActivity
import com.branoro.utils.FragmentUtil

class SessionPageActivity : McBaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_session_page)
        FragmentUtil.replaceFragment(supportFragmentManager, V5SessionFragment(), com.branoro.wrap.R.id.frameLayout)
        setToolbarTitle(R.string.mc_home_message)
    }


}
