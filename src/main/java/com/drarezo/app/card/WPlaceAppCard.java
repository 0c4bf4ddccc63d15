/*
 * Wraps a ModuleRows list in a ListView and feeds it the module events: failures, progress and
 * task counts go into the rows, and a catalogue change only redraws them. The card is on the event
 * bus only between attach and detach, so events posted while it is off screen never reach it.
 */
package com.drarezo.app.card;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.branoro.events.RefreshModuleTaskCountEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.drarezo.app.ModuleRows;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A workplace card listing the user's apps, each with its progress, failure and pending tasks. It follows the module
 * events while its view is on screen.
 */
public class WPlaceAppCard {
    /**
     * Public so the caller can place the view and reach the rows.
     */
    public final ModuleRows rows;
    public final ListView view;

    public WPlaceAppCard(Context context) {
        rows = new ModuleRows(context);
        view = new ListView(context);
        view.setAdapter(rows);
        // Attach and detach alternate, so each register is matched by one unregister before the
        // next.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                EventBus.getDefault().register(WPlaceAppCard.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                EventBus.getDefault().unregister(WPlaceAppCard.this);
            }
        });
    }

    /**
     * The rows already hold their state; this only makes the list read each row's text again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.RefreshModuleEvent event) {
        rows.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        rows.onFail(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event) {
        rows.onProgress(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleTaskCountEvent event) {
        rows.onTaskCount(event);
    }
}
