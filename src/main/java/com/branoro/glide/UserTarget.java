package com.branoro.glide;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.branoro.model.OrganizationUser;

/**
 * Receives a person loaded for a view ({@link McUri#toGetUserUri}); the view may show their avatar
 * through another load at the same time.
 */
public abstract class UserTarget<T extends View> extends CustomViewTarget<T, OrganizationUser> {

    public UserTarget(@NonNull T view) {
        super(view);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
    }

    @Override
    protected void onResourceCleared(@Nullable Drawable placeholder) {
    }
}
