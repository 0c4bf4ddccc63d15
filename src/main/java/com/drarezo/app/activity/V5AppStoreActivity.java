/*
 * Sets a ModuleRows list directly as its content view and redraws it on each catalogue change
 * posted on the bus. It listens to the bus from onCreate to onDestroy.
 */
package com.drarezo.app.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.branoro.map.sdk.event.MdEvent;
import com.drarezo.app.ModuleRows;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The app store screen: its modules, shown again when the catalogue changes.
 */
public class V5AppStoreActivity extends AppCompatActivity {
    ModuleRows rows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rows = new ModuleRows(this);
        ListView list = new ListView(this);
        list.setAdapter(rows);
        setContentView(list);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no event reaches the handler while the screen is
        // being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The rows' data is left as it is; only each row's text is read again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.RefreshModuleEvent event) {
        rows.notifyDataSetChanged();
    }
}
