/*
 * Shows one picked Item as a zoomable PhotoView, one page of the preview. newInstance stores the
 * item in the fragment's arguments, which Android keeps across recreation, and onViewCreated loads
 * its uri with Glide into the view from onCreateView. The fragment must be built through
 * newInstance, since onViewCreated reads the item from those arguments.
 */
package com.drarezo.matisse.internal.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.drarezo.matisse.internal.entity.Item;
import com.github.chrisbanes.photoview.PhotoView;

/**
 * One page of the preview: the item's picture, fitted to the screen.
 */
public class PreviewItemFragment extends Fragment {
    private static final String ARGS_ITEM = "args_item";

    public static PreviewItemFragment newInstance(Item item) {
        PreviewItemFragment fragment = new PreviewItemFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGS_ITEM, item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is the PhotoView itself, which is why getView can be cast to ImageView.
        return new PhotoView(inflater.getContext());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Item item = getArguments().getParcelable(ARGS_ITEM);
        Glide.with(this).load(item.uri).into((ImageView) view);
    }

    /** Back to the whole picture, fitted, as when the page is left. */
    public void resetView() {
        // getView is null before onCreateView and after the view is destroyed, when there is
        // nothing to reset.
        if (getView() != null) {
            ((ImageView) getView()).setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }
}
