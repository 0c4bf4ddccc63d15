package com.drarezo.session.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.branoro.events.RecModeChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The settings of the group given as the extra "sid". When the group's message receive mode
 * changes, the new mode becomes this screen's result (extra "recMode").
 */
public class GroupSettingActivity extends AppCompatActivity {
    public static final String EXTRA_SID = "sid";
    public static final String EXTRA_REC_MODE = "recMode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecModeChangeEvent event) {
        if (event.getSid().equals(getIntent().getStringExtra(EXTRA_SID))) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_REC_MODE, event.getMode()));
        }
    }
}
