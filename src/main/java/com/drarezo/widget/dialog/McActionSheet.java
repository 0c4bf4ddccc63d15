/*
 * Shows a RecyclerView adapter's rows in a bottom sheet dialog fragment built through Builder. The
 * adapter lives only in a field set by build, not in saved state, so a sheet recreated by the
 * system finds none and dismisses itself in onCreate. When the adapter is a ListAdapter,
 * onCreateView hands it the sheet. Its row clicks then report the sheet, the row's holder and the
 * item now at that row to its listener. A dismiss listener can be added, and it runs after the
 * fragment's own dismissal.
 */
package com.drarezo.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarezo.util.SizeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A bottom sheet listing the rows of an adapter; with a {@link ListAdapter}, a row each item, and
 * a tap tells the adapter's listener which item was picked on which sheet.
 */
public class McActionSheet extends BottomSheetDialogFragment {
    private static final String TAG = "McActionSheet";

    private RecyclerView.Adapter adapter;
    private DialogInterface.OnDismissListener onDismissListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (adapter == null) {
            // Recreated by the system without its adapter: nothing to offer.
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (adapter == null) {
            // Returning null gives no view to a sheet that onCreate is already dismissing.
            return null;
        }
        if (adapter instanceof ListAdapter) {
            ((ListAdapter) adapter).sheet = this;
        }
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setBackgroundColor(Color.WHITE);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        return list;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The base handling runs first, then the caller's listener.
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    public void show(FragmentManager manager) {
        // Every sheet shown this way is added under the same fixed tag.
        show(manager, TAG);
    }

    public static class Builder {
        private RecyclerView.Adapter adapter;

        public Builder setAdapter(RecyclerView.Adapter adapter) {
            this.adapter = adapter;
            return this;
        }

        /**
         * A builder given no adapter yields a sheet that dismisses itself on creation.
         */
        public McActionSheet build() {
            McActionSheet sheet = new McActionSheet();
            sheet.adapter = adapter;
            return sheet;
        }
    }

    public interface OnItemClickListener<T> {
        void onItemClick(McActionSheet actionSheet, ItemHolder holder, T t);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public final TextView textView;

        ItemHolder(TextView itemView) {
            super(itemView);
            textView = itemView;
        }
    }

    /**
     * The items of a sheet, each shown by its {@code toString()}.
     */
    public static class ListAdapter<T> extends RecyclerView.Adapter<ItemHolder> {
        private final List<T> items;
        private OnItemClickListener<T> onItemClickListener;
        private McActionSheet sheet;

        /**
         * @param items the list itself, so items added to it later show once the adapter is told
         */
        public ListAdapter(List<T> items) {
            // The given list is kept, not copied, and null becomes an empty list.
            this.items = items != null ? items : new ArrayList<>();
        }

        public ListAdapter(T[] items) {
            // Copying the array into an ArrayList gives a list that can grow and is separate from
            // the array.
            this(new ArrayList<>(Arrays.asList(items)));
        }

        public void setOnItemClickListener(OnItemClickListener<T> listener) {
            this.onItemClickListener = listener;
        }

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            TextView view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            view.setMinHeight(SizeUtils.dp2px(context, 50));
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ItemHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ItemHolder holder, int position) {
            // String.valueOf shows a null item as "null".
            holder.textView.setText(String.valueOf(items.get(position)));
            holder.itemView.setOnClickListener(v -> {
                // The position is read at click time, so a row that moved since binding reports
                // its current item. NO_POSITION, which comes while a row is being removed or a
                // layout is pending, is ignored.
                int index = holder.getAdapterPosition();
                if (onItemClickListener != null && index != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(sheet, holder, items.get(index));
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
