/*
 * Handles the same events as AppFragment, in the same way, on the rows from ModuleListFragment:
 * catalogue changes, failures, progress, task counts, interruptions, removals, sorting and
 * connection changes. Its subscription lasts from onCreate to onDestroy, so the rows stay current
 * while covered.
 */
package com.drarezo.app.fragment;

import com.branoro.events.ConnectionChangeEvent;
import com.branoro.events.RefreshModuleTaskCountEvent;
import com.branoro.map.sdk.event.DownloadInterruption;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.type.AppSortMode;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The workplace: the user's modules with their progress, failures and pending tasks, sorted as
 * asked, with a tip while offline.
 */
public class WorkplaceFragment extends ModuleListFragment {

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.RefreshModuleEvent event) {
        rows.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        rows.onFail(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleTaskCountEvent event) {
        rows.onTaskCount(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadInterruption event) {
        rows.onInterrupted();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.ModuleDeleteEvent event) {
        rows.onDelete(event);
    }

    /**
     * A sort request is posted as a bare AppSortMode: CATEGORY_YES groups by category before name,
     * and any other value sorts by name alone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppSortMode event) {
        rows.sortBy(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectionChangeEvent event) {
        showConnected(event.isConnected());
    }

    /**
     * A progress of zero or more shows a percentage; a negative one with state 2 shows the
     * installing label, and any other negative progress clears the row's status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event) {
        rows.onProgress(event);
    }
}
