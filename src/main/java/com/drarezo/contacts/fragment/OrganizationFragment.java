/*
 * The organisation tab posts SyncOrganizationEvent once in onCreate and hides its progress bar
 * when HideSyncLoadingEvent arrives. The syncing flag carries the sync state over to onCreateView,
 * which runs later, so the bar is created already showing or already hidden.
 */
package com.drarezo.contacts.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.branoro.events.HideSyncLoadingEvent;
import com.branoro.events.SyncOrganizationEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The organisation (departments) tab. Opening it asks for the organisation to be synced and shows
 * a loading indicator until the sync is done.
 */
public class OrganizationFragment extends Fragment {
    ProgressBar loading;
    boolean syncing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before the post means a HideSyncLoadingEvent sent in answer to this request
        // is not missed.
        EventBus.getDefault().register(this);
        syncing = true;
        EventBus.getDefault().post(new SyncOrganizationEvent());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loading = new ProgressBar(getContext());
        // If the sync finished before the view existed, the bar starts hidden.
        loading.setVisibility(syncing ? View.VISIBLE : View.GONE);
        return loading;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSyncFinish(HideSyncLoadingEvent event) {
        syncing = false;
        // loading is null when the finish event comes before onCreateView; in that case the
        // cleared syncing flag carries the state instead.
        if (loading != null) loading.setVisibility(View.GONE);
    }
}
