/*
 * Feeds a ViewPager one PreviewItemFragment per Item, in list order, and reports the page that
 * becomes current to an optional listener. Items are appended with addAll and read back by
 * position with getMediaItem.
 */
package com.drarezo.matisse.internal.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.drarezo.matisse.internal.entity.Item;
import com.drarezo.matisse.internal.ui.PreviewItemFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The preview's pages, one item each.
 */
public class PreviewPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<Item> items = new ArrayList<>();
    private final OnPrimaryItemSetListener listener;

    public PreviewPagerAdapter(FragmentManager manager, OnPrimaryItemSetListener listener) {
        super(manager);
        this.listener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only for a position that has no fragment yet, so each
        // page's fragment is built from the item once.
        return PreviewItemFragment.newInstance(items.get(position));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // ViewPager calls this on layout passes as well as on page changes, so the listener can
        // hear the same position more than once.
        super.setPrimaryItem(container, position, object);
        if (listener != null) {
            listener.onPrimaryItemSet(position);
        }
    }

    public Item getMediaItem(int position) {
        return items.get(position);
    }

    /**
     * Does not notify the pager, so the caller must call notifyDataSetChanged afterwards.
     */
    public void addAll(List<Item> items) {
        this.items.addAll(items);
    }

    public interface OnPrimaryItemSetListener {
        void onPrimaryItemSet(int position);
    }
}
