/*
 * Holds the picker's current selection in a list, in pick order, and keeps it across recreation
 * through a Bundle under STATE_SELECTION. Lookups use Item.equals, so items match by uri. The
 * limit is read from the shared SelectionSpec's maxSelectable at each call. onCreate replaces the
 * list, so items added before it are dropped.
 */
package com.drarezo.matisse.internal.model;

import android.content.Context;
import android.os.Bundle;

import com.drarezo.matisse.R;
import com.drarezo.matisse.internal.entity.IncapableCause;
import com.drarezo.matisse.internal.entity.Item;
import com.drarezo.matisse.internal.entity.SelectionSpec;
import com.drarezo.matisse.internal.ui.widget.CheckView;

import java.util.ArrayList;

/**
 * The items selected, in the order they were selected.
 */
public class SelectedItemCollection {
    public static final String STATE_SELECTION = "state_selection";

    private final Context context;
    private ArrayList<Item> items = new ArrayList<>();

    public SelectedItemCollection(Context context) {
        this.context = context;
    }

    public void onCreate(Bundle bundle) {
        ArrayList<Item> saved = bundle == null ? null : bundle.<Item>getParcelableArrayList(STATE_SELECTION);
        // The saved list is copied, so later changes leave the Bundle's list alone; a missing
        // Bundle or key starts empty.
        items = saved == null ? new ArrayList<>() : new ArrayList<>(saved);
    }

    public void onSaveInstanceState(Bundle outState) {
        // Puts in the live list, not a copy; getDataWithBundle does the same.
        outState.putParcelableArrayList(STATE_SELECTION, items);
    }

    public Bundle getDataWithBundle() {
        Bundle bundle = new Bundle();
        onSaveInstanceState(bundle);
        return bundle;
    }

    public void add(Item item) {
        // Adds even a duplicate or past the limit; isSelected and isAcceptable are the checks.
        items.add(item);
    }

    public void remove(Item item) {
        items.remove(item);
    }

    public boolean isSelected(Item item) {
        return items.contains(item);
    }

    public int count() {
        return items.size();
    }

    /** The item's place in the selection from 1, or {@link CheckView#UNCHECKED}. */
    public int checkedNumOf(Item item) {
        int index = items.indexOf(item);
        // Example: the third item picked gives 3.
        return index < 0 ? CheckView.UNCHECKED : index + 1;
    }

    public boolean maxSelectableReached() {
        // Example: with maxSelectable 9 and 9 items selected, the limit is reached.
        return items.size() >= SelectionSpec.getInstance().maxSelectable;
    }

    /** null when the item may be added */
    public IncapableCause isAcceptable(Item item) {
        int max = SelectionSpec.getInstance().maxSelectable;
        // Only the count is checked; the item itself is not looked at.
        return maxSelectableReached() ? new IncapableCause(context.getString(R.string.error_over_count, max)) : null;
    }
}
