package com.drarezo.me.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.branoro.activity.McBaseActivity;
import com.branoro.map.sdk.event.MdEvent;
import com.drarezo.egxt.R;
import com.drarezo.main.MainHelper;
import com.drarezo.util.AppUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * About the app: its name and version, and a check for a newer version.
 */
public class AboutActivity extends McBaseActivity {

    private TextView checkUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, AppUtils.getVersionName(this)));
        checkUpdate = findViewById(R.id.about_check_update);
        checkUpdate.setOnClickListener(v -> MainHelper.Companion.getInstance(this).checkForUpgrade(this, null, true));
    }

    @Override
    public int getActionBarTitle() {
        return R.string.about_title;
    }

    /**
     * No second check while an update downloads; the download's own dialog shows its progress.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.RefreshAppUpdateProgressEvent event) {
        checkUpdate.setEnabled(event.getProgress() == Integer.MIN_VALUE || event.getProgress() > 100);
    }
}
