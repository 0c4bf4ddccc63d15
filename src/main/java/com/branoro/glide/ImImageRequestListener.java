/*
 * Serves as a Glide listener on an ImageView for IM images. When a load fails, it walks the cause
 * chain of the first root cause, looking for a file that is gone (the expired tip) or a
 * FileBisException (the bucket tip). If it finds one, it draws the error image with that tip and
 * consumes the failure; otherwise Glide handles the failure as usual. Successful loads always pass
 * through.
 */
package com.branoro.glide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.drarezo.im.api.exception.FileBisException;
import com.drarezo.util.SizeUtils;

import java.io.FileNotFoundException;

/**
 * Tells on the image why an IM image could not be had: the file service has it no more (expired),
 * or its bucket is not one of the file servers.
 */
public class ImImageRequestListener implements RequestListener<Drawable> {
    private final ImageView view;
    private final int expireTip;
    private final int bucketErrorTip;

    public ImImageRequestListener(ImageView view, @StringRes int expireTip, @StringRes int bucketErrorTip) {
        this.view = view;
        this.expireTip = expireTip;
        this.bucketErrorTip = bucketErrorTip;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        int tip = 0;
        // Starts at the first root cause, or at e itself when it lists none, and follows getCause
        // until a tip is chosen. For example, an IOException wrapping a FileNotFoundException
        // yields the expired tip.
        for (Throwable cause = e == null ? null : e.getRootCauses().isEmpty() ? e : e.getRootCauses().get(0); cause != null && tip == 0; cause = cause.getCause()) {
            tip = cause instanceof FileNotFoundException ? expireTip : cause instanceof FileBisException ? bucketErrorTip : 0;
        }
        if (tip == 0) {
            // Returning false leaves Glide to show its own error handling on the target.
            return false;
        }
        Context context = view.getContext();
        // The tip text is drawn in gray at 12 dp together with the error image; returning true
        // stops Glide from replacing it.
        view.setImageDrawable(new TextDrawable(GlideUtil.getImageErrorDrawable(context), context.getString(tip), Color.GRAY, SizeUtils.dp2px(context, 12)));
        return true;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Returning false lets Glide set the image as usual.
        return false;
    }
}
