/*
 * Keeps the found entries as strings in an ArrayAdapter and records each clicked entry in a set of
 * opened items. On a RefreshFoundCountEvent it counts the entries not yet opened. It posts that
 * count as a sticky FoundCountEvent. It listens on the event bus from onCreate to onDestroy.
 */
package com.drarezo.found.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.branoro.event.FoundCountEvent;
import com.drarezo.found.event.RefreshFoundCountEvent;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The list of found (discover) entries. Asked to, it counts those not opened yet and posts the
 * count sticky for the tab's badge.
 */
public class FoundListFragment extends ListFragment {
    ArrayAdapter<String> entries;
    /**
     * Keyed by the entry's text, so two entries with the same text count as opened together.
     */
    final Set<String> opened = new HashSet<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made before registering on the bus, so a refresh event never finds the adapter null.
        entries = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        setListAdapter(entries);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Adding an entry that is already opened leaves the set unchanged.
        opened.add(entries.getItem(position));
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshFoundCountEvent event) {
        int unread = 0;
        // For example, with three entries of which one was clicked, the count is 2; an empty list
        // gives 0, which hides the badge.
        for (int i = 0; i < entries.getCount(); i++) {
            if (!opened.contains(entries.getItem(i))) unread++;
        }
        // Sticky, so a badge that subscribes later still receives the last count.
        EventBus.getDefault().postSticky(new FoundCountEvent(unread));
    }
}
