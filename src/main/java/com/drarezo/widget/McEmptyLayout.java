package com.drarezo.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a state (an icon and a text) in a view's place: bound to an adapter, the empty state
 * (STATE_EMPTY) whenever the adapter has no items.
 */
public class McEmptyLayout extends LinearLayout {
    public static final int STATE_EMPTY = 3;

    private final TextView textView;
    private final SparseArray<int[]> appearances = new SparseArray<>();
    private View target;
    private int state;

    private McEmptyLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(textView);
        setVisibility(GONE);
    }

    /** An empty layout over the target, in its parent. */
    public static McEmptyLayout bindTarget(View target) {
        McEmptyLayout layout = new McEmptyLayout(target.getContext());
        layout.target = target;
        ViewGroup parent = (ViewGroup) target.getParent();
        parent.addView(layout, parent.indexOfChild(target) + 1, target.getLayoutParams());
        return layout;
    }

    public McEmptyLayout bindAdapter(RecyclerView.Adapter<?> adapter) {
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                show(adapter.getItemCount() == 0 ? STATE_EMPTY : 0);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }
        });
        show(adapter.getItemCount() == 0 ? STATE_EMPTY : 0);
        return this;
    }

    public McEmptyLayout setStateAppearance(int state, @StringRes int text, @DrawableRes int icon) {
        appearances.put(state, new int[]{text, icon});
        show(this.state);
        return this;
    }

    /** The text of the state, for a caller that shows the layout itself. */
    public McEmptyLayout setStateAppearance(int state, String text) {
        if (state == this.state) {
            textView.setText(text);
        }
        return this;
    }

    /** Shows the state's appearance in the target's place; 0: the target. */
    public void show(int state) {
        this.state = state;
        int[] appearance = appearances.get(state);
        if (state == 0 || appearance == null) {
            setVisibility(GONE);
            target.setVisibility(VISIBLE);
            return;
        }
        textView.setText(appearance[0]);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, appearance[1], 0, 0);
        setVisibility(VISIBLE);
        target.setVisibility(INVISIBLE);
    }
}
