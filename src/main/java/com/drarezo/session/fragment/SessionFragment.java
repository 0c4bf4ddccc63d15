/*
 * Keeps a list of string rows and a map of receive modes keyed by sid, both updated from EventBus
 * events. Events arrive only between registration in onCreate and unregistration in onDestroy.
 * Handlers on the MAIN thread mode call notifyDataSetChanged directly. The RecModeChangeEvent
 * handler stores the new mode before it queues its redraw.
 */
package com.drarezo.session.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import com.branoro.commonui.event.SessionUpdateReadEvent;
import com.branoro.events.MuteEvent;
import com.branoro.events.RecModeChangeEvent;
import com.branoro.events.TimeZoneChangeEvent;
import com.drarezo.me.events.HeadChangeEvent;
import com.drarezo.session.events.SessionHasReadEvent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The session list. It keeps each group's message receive mode and draws its rows again when read
 * states, mute, receive modes, the time zone or the user's head picture change. The two
 * BACKGROUND handlers hand the redraw to the main thread.
 */
public class SessionFragment extends ListFragment {
    ArrayAdapter<String> sessions;
    /**
     * A ConcurrentHashMap is used because the map is written from EventBus background threads. A
     * later event for the same sid replaces the earlier mode.
     */
    final Map<String, Integer> recModes = new ConcurrentHashMap<>();
    /**
     * Bound to the main looper, so a Runnable posted from a background handler runs on the main
     * thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessions = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        setListAdapter(sessions);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(SessionUpdateReadEvent event) {
        main.post(sessions::notifyDataSetChanged);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MuteEvent event) {
        sessions.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TimeZoneChangeEvent event) {
        sessions.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(RecModeChangeEvent event) {
        // The map is updated on the background thread itself; only the adapter refresh is queued
        // to the main thread.
        recModes.put(event.getSid(), event.getMode());
        main.post(sessions::notifyDataSetChanged);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SessionHasReadEvent event) {
        sessions.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HeadChangeEvent event) {
        sessions.notifyDataSetChanged();
    }
}
