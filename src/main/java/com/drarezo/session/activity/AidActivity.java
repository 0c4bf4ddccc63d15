package com.drarezo.session.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.branoro.events.AidSessionRemoveEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The session of an aid (assistant) of the type given as the extra "type". It closes when that
 * aid's session is removed.
 */
public class AidActivity extends AppCompatActivity {
    public static final String EXTRA_TYPE = "type";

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
    public void onEvent(AidSessionRemoveEvent event) {
        if (event.getAidType() == getIntent().getIntExtra(EXTRA_TYPE, 0)) {
            finish();
        }
    }
}
