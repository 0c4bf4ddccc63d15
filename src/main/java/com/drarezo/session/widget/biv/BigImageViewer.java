package com.drarezo.session.widget.biv;

import android.net.Uri;

import com.drarezo.session.widget.biv.view.BigImageView;

/** Where BigImageViews get their images from: set once with initialize(). */
public final class BigImageViewer {

    /** Loads an image into a BigImageView, telling it of the start, the end or a failure. */
    public interface ImageLoader {
        void loadImage(BigImageView view, Uri uri);
    }

    private static volatile ImageLoader imageLoader;

    private BigImageViewer() {
    }

    public static void initialize(ImageLoader loader) {
        imageLoader = loader;
    }

    public static ImageLoader imageLoader() {
        if (imageLoader == null) {
            throw new IllegalStateException("BigImageViewer.initialize() first");
        }
        return imageLoader;
    }
}
