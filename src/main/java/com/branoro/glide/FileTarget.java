package com.branoro.glide;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

/**
 * Gives a file loaded by Glide (asFile()) to the view that plays or shows it; null when it failed
 * or was cleared.
 */
public class FileTarget<T extends View & FileTarget.FileView> extends CustomViewTarget<T, File> {

    public interface FileView {
        void setFile(@Nullable File file);
    }

    public FileTarget(@NonNull T view) {
        super(view);
    }

    @Override
    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
        view.setFile(resource);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        view.setFile(null);
    }

    @Override
    protected void onResourceCleared(@Nullable Drawable placeholder) {
        view.setFile(null);
    }
}
