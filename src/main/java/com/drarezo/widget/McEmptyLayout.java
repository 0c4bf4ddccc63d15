package com.drarezo.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.drarezo.egxt.R;

/**
 * The tip shown in a list's place when it has nothing to show, set next to the list in its parent
 * (once per list). Each state (STATE_EMPTY, ...) has its own text; the empty one shows.
 */
public class McEmptyLayout extends AppCompatTextView {

    public static final int STATE_EMPTY = 0;

    private final SparseArray<CharSequence> texts = new SparseArray<>();

    public McEmptyLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public static McEmptyLayout bindTarget(View target) {
        McEmptyLayout layout = (McEmptyLayout) target.getTag(R.id.mc_empty_layout);
        if (layout == null) {
            layout = new McEmptyLayout(target.getContext());
            ViewGroup parent = (ViewGroup) target.getParent();
            parent.addView(layout, parent.indexOfChild(target) + 1, target.getLayoutParams());
            target.setTag(R.id.mc_empty_layout, layout);
        }
        return layout;
    }

    public void setStateAppearance(int state, String text) {
        texts.put(state, text);
        setText(texts.get(STATE_EMPTY));
    }
}
