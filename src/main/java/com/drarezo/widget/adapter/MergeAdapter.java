package com.drarezo.widget.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One list made of several adapters, one after the other. Each keeps its own rows, view types
 * and change notices; this adapter places them at their offset in the whole list.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class MergeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<RecyclerView.Adapter> adapters = new ArrayList<>();
    /** This adapter's view type → {index of the adapter, that adapter's own view type}. */
    private final List<int[]> viewTypes = new ArrayList<>();

    public MergeAdapter(RecyclerView.Adapter... adapters) {
        for (RecyclerView.Adapter adapter : adapters) {
            add(adapter);
        }
    }

    private void add(final RecyclerView.Adapter adapter) {
        adapters.add(adapter);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(offsetOf(adapter) + positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(offsetOf(adapter) + positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(offsetOf(adapter) + positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(offsetOf(adapter) + positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                int offset = offsetOf(adapter);
                for (int i = 0; i < itemCount; i++) {
                    notifyItemMoved(offset + fromPosition + i, offset + toPosition + i);
                }
            }
        });
    }

    private int offsetOf(RecyclerView.Adapter adapter) {
        int offset = 0;
        for (RecyclerView.Adapter each : adapters) {
            if (each == adapter) {
                break;
            }
            offset += each.getItemCount();
        }
        return offset;
    }

    /**
     * {index of the adapter, position in it} for a position of the whole list.
     */
    private int[] locate(int position) {
        for (int i = 0; i < adapters.size(); i++) {
            int count = adapters.get(i).getItemCount();
            if (position < count) {
                return new int[]{i, position};
            }
            position -= count;
        }
        throw new IndexOutOfBoundsException("No row " + position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (RecyclerView.Adapter adapter : adapters) {
            count += adapter.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        int[] key = {at[0], adapters.get(at[0]).getItemViewType(at[1])};
        for (int type = 0; type < viewTypes.size(); type++) {
            int[] known = viewTypes.get(type);
            if (known[0] == key[0] && known[1] == key[1]) {
                return type;
            }
        }
        viewTypes.add(key);
        return viewTypes.size() - 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int[] key = viewTypes.get(viewType);
        return adapters.get(key[0]).onCreateViewHolder(parent, key[1]);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        int[] at = locate(position);
        adapters.get(at[0]).onBindViewHolder(holder, at[1], payloads);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        int type = holder.getItemViewType();
        if (type >= 0 && type < viewTypes.size()) {
            adapters.get(viewTypes.get(type)[0]).onViewRecycled(holder);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        for (RecyclerView.Adapter adapter : adapters) {
            adapter.onAttachedToRecyclerView(recyclerView);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        for (RecyclerView.Adapter adapter : adapters) {
            adapter.onDetachedFromRecyclerView(recyclerView);
        }
    }
}
