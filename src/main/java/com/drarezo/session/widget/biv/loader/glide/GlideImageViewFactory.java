package com.drarezo.session.widget.biv.loader.glide;

import android.content.Context;
import android.widget.ImageView;

/** Makes the view a BigImageView shows its image in. */
public class GlideImageViewFactory {

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
