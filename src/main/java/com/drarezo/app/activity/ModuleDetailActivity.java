/*
 * Shows one module passed in by start() and keeps its button in step with the module store.
 * refresh() swaps in the store's copy of the module when there is one and labels the button
 * install, update or open. The handlers call it on changes, failures, finished installs and
 * interrupted downloads, while progress for this module disables the button and fills the bar.
 */
package com.drarezo.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branoro.activity.McBaseActivity;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.event.DownloadInterruption;
import com.branoro.map.sdk.event.RefreshModuleChangeEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.drarezo.egxt.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * An app-store module: its name, version, size and what is new, and a button that installs,
 * updates or opens it.
 */
public class ModuleDetailActivity extends McBaseActivity {

    private static final String EXTRA_MODULE = "module";

    private ModuleInfo module;
    private TextView action;
    private ProgressBar progress;

    public static void start(Activity activity, ModuleInfo module) {
        activity.startActivity(new Intent(activity, ModuleDetailActivity.class).putExtra(EXTRA_MODULE, module));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_detail);
        // Requires the extra that start() puts in; if the activity is started any other way,
        // module is null and the next line throws.
        module = (ModuleInfo) getIntent().getSerializableExtra(EXTRA_MODULE);
        setToolbarTitle(module.getName());
        ((TextView) findViewById(R.id.module_version)).setText(getString(R.string.module_detail_version, module.getVersion(), module.getSize()));
        ((TextView) findViewById(R.id.module_release_note)).setText(module.getReleaseNote());
        progress = findViewById(R.id.module_detail_progress);
        action = findViewById(R.id.module_action);
        // Opening is chosen only for an installed module with no update; every other case, a fresh
        // install included, goes through update().
        action.setOnClickListener(v -> {
            if (ModuleBean.getInstance(this).isExists(module) && !module.isUpdatable()) {
                ModuleUIHelper.openModule(this, module);
            } else {
                ModuleBean.getInstance(this).update(module);
            }
        });
        refresh();
    }

    private void refresh() {
        // The store's copy replaces the intent's so installed and updatable reflect the latest
        // state; a module the store does not know keeps the intent's copy.
        ModuleInfo stored = ModuleBean.getInstance(this).getModuleByIdentifier(module.getIdentifier());
        if (stored != null) {
            module = stored;
        }
        boolean installed = ModuleBean.getInstance(this).isExists(module);
        action.setText(!installed ? R.string.module_detail_install
                : module.isUpdatable() ? R.string.module_detail_update : R.string.module_detail_open);
        // Re-enabled here because a progress event disables it; after a failure or interruption
        // this is what lets the user try again.
        action.setEnabled(true);
    }

    private boolean isMine(ModuleInfo info) {
        // Matched by identifier, since events carry their own module objects; a null module counts
        // as another module.
        return info != null && TextUtils.equals(info.getIdentifier(), module.getIdentifier());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleChangeEvent event) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event) {
        if (isMine(event.getModule())) {
            action.setEnabled(false);
            progress.setProgress(event.getProgress());
            // State 3 is the finished install, as MamModuleObserver also reads it; only then is
            // the label chosen again.
            if (event.getState() == 3) {
                refresh();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        if (isMine(event.getModule())) {
            refresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadInterruption event) {
        refresh();
    }
}
