/*
 * Frames an ImageView that fills the layout and takes its image from whatever loader
 * BigImageViewer holds. While loading, a progress indicator's view shows centred above it.
 * showImage asks the loader, which calls onStart and then onSuccess or onFail, and finish removes
 * the indicator in both outcomes. The chosen scale type is kept when the image view is replaced,
 * and restored on success after a failure.
 */
package com.drarezo.session.widget.biv.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.drarezo.session.widget.biv.BigImageViewer;
import com.drarezo.session.widget.biv.indicator.ProgressIndicator;
import com.drarezo.session.widget.biv.loader.glide.GlideImageViewFactory;

/** An image over the whole view, loaded by BigImageViewer's loader, with a progress indicator while it loads. */
public class BigImageView extends FrameLayout {
    public static final int INIT_SCALE_TYPE_CENTER = 1;
    public static final int INIT_SCALE_TYPE_CENTER_CROP = 2;
    public static final int INIT_SCALE_TYPE_CENTER_INSIDE = 3;
    public static final int INIT_SCALE_TYPE_FIT_CENTER = 4;
    /**
     * Indexed by the INIT_SCALE_TYPE values 1 to 4; index 0 is the fallback, FIT_CENTER.
     */
    private static final ImageView.ScaleType[] SCALE_TYPES = {ImageView.ScaleType.FIT_CENTER, ImageView.ScaleType.CENTER,
            ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_INSIDE, ImageView.ScaleType.FIT_CENTER};

    private ImageView imageView;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private Drawable failureImage;
    private ProgressIndicator progressIndicator;
    private View progressView;

    public BigImageView(Context context) {
        super(context);
        setImageViewFactory(new GlideImageViewFactory());
    }

    public void setInitScaleType(int initScaleType) {
        // Example: 2 gives CENTER_CROP, while -1 or 5 fall back to FIT_CENTER.
        scaleType = SCALE_TYPES[initScaleType >= 0 && initScaleType < SCALE_TYPES.length ? initScaleType : 0];
        imageView.setScaleType(scaleType);
    }

    public void setImageViewFactory(GlideImageViewFactory factory) {
        if (imageView != null) {
            removeView(imageView);
        }
        imageView = factory.createImageView(getContext());
        imageView.setScaleType(scaleType);
        // Index 0 keeps the image beneath the progress view added later.
        addView(imageView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setFailureImage(Drawable failureImage) {
        this.failureImage = failureImage;
    }

    public void setProgressIndicator(ProgressIndicator progressIndicator) {
        this.progressIndicator = progressIndicator;
    }

    public void showImage(Uri uri) {
        BigImageViewer.imageLoader().loadImage(this, uri);
    }

    /** The loader started. */
    public void onStart() {
        // The progressView == null check means a second onStart during one load adds no second
        // indicator.
        if (progressIndicator != null && progressView == null) {
            progressView = progressIndicator.getView(this);
            addView(progressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            progressIndicator.onStart();
        }
    }

    /** The loader has the image. */
    public void onSuccess(Drawable image) {
        // Restores the chosen scale type, which onFail replaces with CENTER_INSIDE.
        imageView.setScaleType(scaleType);
        imageView.setImageDrawable(image);
        finish();
    }

    /** The image cannot be had: the failure image shows. */
    public void onFail(Exception error) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // A null failure image leaves the view empty.
        imageView.setImageDrawable(failureImage);
        finish();
    }

    private void finish() {
        if (progressView != null) {
            progressIndicator.onFinish();
            removeView(progressView);
            // Cleared so the next load's onStart creates and adds a fresh indicator view.
            progressView = null;
        }
    }
}
