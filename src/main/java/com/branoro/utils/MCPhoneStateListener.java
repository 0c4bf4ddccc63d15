/*
 * Watches call state changes. When a call starts ringing with a number, it looks that number up
 * among the stored colleagues and, on a match, shows their name in a long toast.
 */
package com.branoro.utils;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.model.OrganizationUser;
import com.drarezo.egxt.R;
import com.drarezo.util.ToastUtils;

/**
 * Tells who is calling when the number belongs to a colleague the app knows.
 */
public class MCPhoneStateListener extends PhoneStateListener {

    private final Context context;

    public MCPhoneStateListener(Context context) {
        // Keeps the application context, so the listener does not hold on to a screen.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        // An empty number gives nothing to look up, and states other than ringing are ignored.
        if (state == TelephonyManager.CALL_STATE_RINGING && !TextUtils.isEmpty(phoneNumber)) {
            OrganizationUser caller = OrganizationUserDao.getInstance().searchUserByMobile(phoneNumber);
            if (caller != null) {
                ToastUtils.showLong(context, context.getString(R.string.mc_caller_info, caller.getCn()));
            }
        }
    }
}
