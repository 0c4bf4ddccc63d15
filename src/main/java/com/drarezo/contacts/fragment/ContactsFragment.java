/*
 * The contacts tab stays on the event bus from onCreate to onDestroy, so contact adds and removes
 * heard while it is paused are not lost. They are held in friendsChanged and replayed by onResume.
 * sync clears that flag, shows the progress bar and posts SyncOrganizationEvent, and
 * HideSyncLoadingEvent hides the bar again. The fragment's only view is that progress bar.
 */
package com.drarezo.contacts.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.branoro.events.ContactChangeEvent;
import com.branoro.events.HideSyncLoadingEvent;
import com.branoro.events.SyncOrganizationEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The contacts tab. When the user's friends change it asks for the organisation to be synced again
 * (at once if shown, else when next shown), with a loading indicator until the sync is done.
 */
public class ContactsFragment extends Fragment {
    ProgressBar loading;
    /**
     * Set when a contact change arrives while the fragment is not resumed; onResume uses it to run
     * one deferred sync, however many changes came in.
     */
    boolean friendsChanged;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loading = new ProgressBar(getContext());
        loading.setVisibility(View.GONE);
        return loading;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays a change missed while paused. For example, two additions in the background cause
        // a single sync here.
        if (friendsChanged) sync();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void sync() {
        friendsChanged = false;
        // loading is still null before onCreateView runs; the sync request is posted anyway and
        // only the indicator is skipped.
        if (loading != null) loading.setVisibility(View.VISIBLE);
        EventBus.getDefault().post(new SyncOrganizationEvent());
    }

    private void friendsChanged() {
        // The sync runs at once only while the tab is resumed; otherwise it waits for the next
        // onResume.
        if (isResumed()) {
            sync();
        } else {
            friendsChanged = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ContactChangeEvent.AddContactEvent event) {
        friendsChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ContactChangeEvent.RemoveContactEvent event) {
        friendsChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HideSyncLoadingEvent event) {
        if (loading != null) loading.setVisibility(View.GONE);
    }
}
