/*
 * Shows a screen with one switch for the stored mute-alerts setting. onCreate binds the views and
 * registers an online-status listener that closes the screen once the PC side reports offline. It
 * then sets the switch from SettingManager and wires a close button. Every path that closes the
 * screen goes through finish, which plays the bottom exit animation.
 */
package com.drarezo.session.activity

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.view.WindowManager
import android.widget.Switch

import butterknife.BindView
import butterknife.ButterKnife

import com.jakewharton.rxbinding2.view.RxView
import com.drarezo.egxt.R
import com.drarezo.im.api.MIMClient
import com.drarezo.im.api.listener.OnlineStatusListener
import com.drarezo.im.api.manager.SettingManager
import com.drarezo.im.api.model.UserOnlineStatus
import com.branoro.activity.McBaseActivity

import java.util.concurrent.TimeUnit

class MuteAlertsActivity : McBaseActivity() {
    override fun isSupportSwipeBack(): Boolean {
        return false
    }

    @BindView(R.id.mute_alert_switch)
    lateinit var muteSwitch: Switch

    override fun hasActionbar(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clearing the fullscreen flag keeps the status bar visible on this screen.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_mute_alerts)
        ButterKnife.bind(this)
        MIMClient.listener(object : OnlineStatusListener {
            override fun change(status: UserOnlineStatus) {
                super.change(status)
            }

            // Only an offline report closes the screen; an online report leaves it open.
            override fun pcChange(isOnline: Boolean) {
                if(!isOnline){
                    finish()
                }
            }
        }).lifecycle(lifecycle).register()
        // the switch shows whether alerts are on, i.e. not muted
        muteSwitch.isChecked = !SettingManager.get().isMuteAlerts
        // Stores the inverse of the switch state, so a checked switch keeps alerts on. The setting
        // is written on every toggle, not when the screen closes.
        muteSwitch.setOnCheckedChangeListener { _, isChecked ->
            SettingManager.get().setMuteAlerts(!isChecked)
        }
        // throttleFirst lets the first tap through and drops any further taps within one second,
        // so a burst of taps calls finish once.
        RxView.clicks(findViewById(R.id.mute_alert_close)).throttleFirst(1, TimeUnit.SECONDS)//防抖动
                .subscribe {
                    finish()
                }
        findViewById<AppCompatTextView>(com.branoro.connect.R.id.pc_login).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context,R.drawable.p_session_pc_login),null,null,null)

    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.p_start_bottom_silent, R.anim.p_start_bottom_out)

    }


}
