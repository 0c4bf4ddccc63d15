/*
 * Handles events as AppFragment does, but without task counts, sorting or the offline tip.
 * Failures, progress, interruptions, removals and catalogue changes go to the inherited rows.
 */
package com.drarezo.app.fragment;

import com.branoro.map.sdk.event.DownloadInterruption;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The app store's modules, with each download's progress and failures.
 */
public class AppStoreFragment extends ModuleListFragment {

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        rows.onFail(event);
    }

    /**
     * A progress event for a module not yet listed adds it as a row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event) {
        rows.onProgress(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadInterruption event) {
        rows.onInterrupted();
    }

    /**
     * Only a successful removal that carries a module list changes the rows; ModuleRows.onDelete
     * ignores the rest.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.ModuleDeleteEvent event) {
        rows.onDelete(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.RefreshModuleEvent event) {
        rows.notifyDataSetChanged();
    }
}
