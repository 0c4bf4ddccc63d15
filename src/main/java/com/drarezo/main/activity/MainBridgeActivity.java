/*
 * Forwards each launch to the main screen: on first creation and on every new intent it reads the
 * tab position extra, using 0 when the extra is absent, and starts MainActivity with that
 * position.
 */
package com.drarezo.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.drarezo.base.BaseActivity;
import com.branoro.ConnectApplication;

/**
 * 主界面启动中转
 */
public class MainBridgeActivity extends BaseActivity<ConnectApplication> {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int tabPosition = getIntent().getIntExtra(MainActivity.EXTRA_TAB_POSITION, 0);
        MainActivity.intent(getActivity())
                .extra(MainActivity.EXTRA_TAB_POSITION, tabPosition)
                .start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Called when an existing instance is reused instead of recreated, so the tab from this
        // newer intent is forwarded rather than the one this activity was first created with.
        super.onNewIntent(intent);
        final int tabPosition = intent.getIntExtra(MainActivity.EXTRA_TAB_POSITION, 0);
        MainActivity.intent(getActivity())
                .extra(MainActivity.EXTRA_TAB_POSITION, tabPosition)
                .start();
    }
}
