package com.branoro.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;

import com.branoro.map.sdk.event.MdEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The app-lock settings: a switch for the gesture lock, turned on once a gesture has been drawn
 * and saved (also when that happened just before this screen opened: the event is sticky, and is
 * taken off the bus once shown).
 */
public class SettingLockActivity extends AppCompatActivity {
    SwitchCompat gestureLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gestureLock = new SwitchCompat(this);
        setContentView(gestureLock);
        EventBus.getDefault().register(this);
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
