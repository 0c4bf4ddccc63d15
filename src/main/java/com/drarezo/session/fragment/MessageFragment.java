/*
 * Shows a list of strings through a simple ArrayAdapter and redraws its rows on the main thread
 * when a HeadChangeEvent arrives. It registers with the default EventBus in onCreate and
 * unregisters in onDestroy, so events reach it only between those two calls.
 */
package com.drarezo.session.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import com.drarezo.me.events.HeadChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The message list; its rows are drawn again when the user's head picture changes.
 */
public class MessageFragment extends ListFragment {
    ArrayAdapter<String> messages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messages = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        setListAdapter(messages);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HeadChangeEvent event) {
        messages.notifyDataSetChanged();
    }
}
