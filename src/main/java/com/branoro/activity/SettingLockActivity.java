package com.branoro.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.widget.LinearLayout;

import com.branoro.map.sdk.event.MdEvent;
import com.drarezo.egxt.R;
import com.drarezo.start.bean.LockBean;
import com.drarezo.start.fragment.FingerprintDialogFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The app-lock settings: a switch for the gesture lock, turned on once a gesture has been drawn
 * and saved (also when that happened just before this screen opened: the event is sticky, and is
 * taken off the bus once shown); and one for the fingerprint lock (LockBean), turned on once a
 * finger has been verified, and off at a tap.
 */
public class SettingLockActivity extends AppCompatActivity {
    SwitchCompat gestureLock;
    SwitchCompat fingerprintLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gestureLock = new SwitchCompat(this);
        fingerprintLock = new SwitchCompat(this);
        fingerprintLock.setText(R.string.mc_setting_lock_fingerprint);
        fingerprintLock.setChecked(LockBean.getInstance(this).isFingerprintLock());
        fingerprintLock.setOnClickListener(v -> {
            if (fingerprintLock.isChecked()) {
                fingerprintLock.setChecked(false);
                verifyFingerprint();
            } else {
                LockBean.getInstance(this).setFingerprintLock(false);
            }
        });
        LinearLayout switches = new LinearLayout(this);
        switches.setOrientation(LinearLayout.VERTICAL);
        switches.addView(gestureLock);
        switches.addView(fingerprintLock);
        setContentView(switches);
        EventBus.getDefault().register(this);
    }

    private void verifyFingerprint() {
        FingerprintDialogFragment dialog = FingerprintDialogFragment.newInstance();
        dialog.listener(new FingerprintDialogFragment.IdentifyListener() {
            @Override
            public void onSuccess() {
                dialog.dismiss();
                LockBean.getInstance(SettingLockActivity.this).setFingerprintLock(true);
                fingerprintLock.setChecked(true);
            }

            @Override
            public void onFailed() {
            }
        }).show(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 6, sticky = true)
    public void onEvent(MdEvent.GestureTrainEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        gestureLock.setChecked(true);
    }
}
