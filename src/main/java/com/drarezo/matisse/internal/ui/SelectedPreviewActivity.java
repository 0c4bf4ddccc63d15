package com.drarezo.matisse.internal.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.drarezo.matisse.internal.entity.Item;
import com.drarezo.matisse.internal.model.SelectedItemCollection;

import java.util.List;

/**
 * The preview of the items selected so far (the {@link #EXTRA_DEFAULT_BUNDLE}), opened on the
 * first: each can be unselected and selected again, or edited.
 */
public class SelectedPreviewActivity extends BasePreviewActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<Item> selected = getIntent().getBundleExtra(EXTRA_DEFAULT_BUNDLE)
                .getParcelableArrayList(SelectedItemCollection.STATE_SELECTION);
        mAdapter.addAll(selected);
        mAdapter.notifyDataSetChanged();
        Item first = selected.get(0);
        if (mSpec.countable) {
            mCheckView.setCheckedNum(mSelectedCollection.checkedNumOf(first));
        } else {
            mCheckView.setChecked(mSelectedCollection.isSelected(first));
        }
        mPreviousPos = 0;
        updateEditState(first);
        updateSize(first);
    }
}
