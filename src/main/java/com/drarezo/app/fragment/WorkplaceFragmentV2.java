package com.drarezo.app.fragment;

import com.branoro.map.sdk.event.MdEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The workplace (second layout): the user's modules, shown again when the catalogue changes.
 */
public class WorkplaceFragmentV2 extends ModuleListFragment {

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.RefreshModuleEvent event) {
        rows.notifyDataSetChanged();
    }
}
