/*
 * Implements BigImageViewer's loader with a Glide request manager made from the given context.
 * Each load first calls the view's onStart. It then delivers the drawable to onSuccess, or an
 * exception naming the URI to onFail.
 */
package com.drarezo.session.widget.biv.loader.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.drarezo.session.widget.biv.BigImageViewer;
import com.drarezo.session.widget.biv.view.BigImageView;

/** Loads BigImageViews' images through Glide (so the app's URIs too). */
public class GlideImageLoader implements BigImageViewer.ImageLoader {
    private final RequestManager requestManager;

    private GlideImageLoader(Context context) {
        // Glide.with ties the requests made here to this context's lifecycle.
        requestManager = Glide.with(context);
    }

    public static GlideImageLoader with(Context context) {
        return new GlideImageLoader(context);
    }

    @Override
    public void loadImage(BigImageView view, Uri uri) {
        // Called before the request, so onStart always precedes onSuccess or onFail, even when
        // Glide delivers the result during into().
        view.onStart();
        // CustomViewTarget waits for the view's size before loading, so Glide sizes the image to
        // the view.
        requestManager.load(uri).into(new CustomViewTarget<BigImageView, Drawable>(view) {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                view.onSuccess(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                view.onFail(new Exception("cannot load " + uri));
            }

            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
            }
        });
    }
}
