/*
 * Shows a single TextView as the whole screen and fills it with each SignatureEvent posted on the
 * default EventBus while the activity exists.
 */
package com.drarezo.me.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.drarezo.me.events.SignatureEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The user's own page, showing the signature (status line) as it changes.
 */
public class V5MeActivity extends AppCompatActivity {
    TextView signature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        signature = new TextView(this);
        setContentView(signature);
        // Registered only after the view exists, so onEvent never sees a null field. It is
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SignatureEvent event) {
        signature.setText(event.getSignature());
    }
}
