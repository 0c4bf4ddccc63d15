package com.drarezo.start.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.drarezo.main.event.MucFailedEvent;
import com.drarezo.main.event.MucSuccessEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The launch screen shown while the MUC login runs. It closes with RESULT_OK when the login
 * succeeds; when it fails it tells the server's message (or its error code) and closes with
 * RESULT_CANCELED.
 */
public class McLaunchActivity extends AppCompatActivity {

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
    public void onMucSuccess(MucSuccessEvent event) {
        setResult(RESULT_OK);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMucFailed(MucFailedEvent event) {
        Toast.makeText(this, event.getMsg() != null ? event.getMsg() : event.getCode(), Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
