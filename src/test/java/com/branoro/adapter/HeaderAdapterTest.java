/*
 * Robolectric test of HeaderAdapter, which puts a header view before the rows of several section
 * adapters. The nested Section adapter gives all its rows one view type and binds text as
 * type:row, so a bound string shows which section and row a position reached. The test checks the
 * combined count and positions, distinct view types, that a section's insert notice arrives
 * shifted past the header and earlier sections, and that hiding the header removes it.
 */
package com.branoro.adapter;

import static org.junit.Assert.assertEquals;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeaderAdapterTest {

    /** Rows of text; each section shows its own view type. */
    static class Section extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<String> rows;
        final int type;

        Section(int type, String... rows) {
            this.type = type;
            // Copied into an ArrayList so the test can add rows later.
            this.rows = new ArrayList<>(Arrays.asList(rows));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // An anonymous subclass, because ViewHolder is abstract; every row is a bare TextView.
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(type + ":" + rows.get(position));
        }

        @Override
        public int getItemViewType(int position) {
            return type;
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }

    @Test
    public void headerComesFirstAndEachSectionKeepsItsRowsAndNotices() {
        Section owned = new Section(7, "a", "b");
        Section joined = new Section(7, "c");
        View header = new View(RuntimeEnvironment.getApplication());
        HeaderAdapter adapter = new HeaderAdapter(header, owned, joined);
        List<Integer> inserted = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
            }
        });

        // One header, plus owned's two rows, plus joined's one row, gives 4.
        assertEquals(4, adapter.getItemCount());
        // Position 3 comes after the header at 0 and owned's rows at 1 and 2, so it is joined's
        // first row: 7:c.
        assertEquals("7:c", bind(adapter, 3));
        // Two sections with the same own view type still get view types of their own.
        assertEquals(3, new java.util.HashSet<>(Arrays.asList(adapter.getItemViewType(0), adapter.getItemViewType(1),
                adapter.getItemViewType(3))).size());

        joined.rows.add("d");
        // joined reports its own position 1; the adapter passes it on as 4, that is one header
        // plus owned's two rows plus 1.
        joined.notifyItemInserted(1);
        assertEquals(Arrays.asList(4), inserted);

        // Once the header is hidden, the count is still 4 only because joined now has two rows,
        // and position 0 becomes owned's first row.
        adapter.setVisible(false);
        assertEquals(4, adapter.getItemCount());
        assertEquals("7:a", bind(adapter, 0));
    }

    private static String bind(HeaderAdapter adapter, int position) {
        RecyclerView parent = new RecyclerView(RuntimeEnvironment.getApplication());
        // The view type is looked up for the position first, as RecyclerView would do, so creation
        // goes to the matching section.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return ((TextView) holder.itemView).getText().toString();
    }
}
