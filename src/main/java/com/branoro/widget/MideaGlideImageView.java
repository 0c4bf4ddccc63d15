package com.branoro.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.drarezo.im.api.events.FileErrorEvent;
import com.drarezo.im.api.events.FileTransDoneEvent;
import com.drarezo.im.api.events.FileTransFileInfoEvent;
import com.drarezo.im.api.events.FileTransProcessEvent;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * An image view whose picture can come through an IM file transfer: blank while the transfer
 * runs, the received file (through Glide) once it is done, blank again if it fails.
 */
public class MideaGlideImageView extends AppCompatImageView {
    private ImageLoaderListener listener;

    public MideaGlideImageView(Context context) {
        super(context);
    }

    public MideaGlideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the file the transfer tagged {@code tag} brings, once it is done. */
    public void loadTransfer(String tag) {
        stopListening();
        listener = new ImageLoaderListener(this, tag);
        EventBus.getDefault().register(listener);
    }

    void stopListening() {
        if (listener != null) {
            EventBus.getDefault().unregister(listener);
            listener = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopListening();
        super.onDetachedFromWindow();
    }

    /** Follows one transfer for its view, until it is done or fails. */
    public static class ImageLoaderListener {
        private final MideaGlideImageView view;
        private final String tag;
        int progress;

        ImageLoaderListener(MideaGlideImageView view, String tag) {
            this.view = view;
            this.tag = tag;
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventPre(FileTransFileInfoEvent event) {
            if (!tag.equals(event.getTag())) return;
            progress = 0;
            view.setImageDrawable(null);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventLoading(FileTransProcessEvent event) {
            if (tag.equals(event.getTag())) progress = event.getProgress();
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventDone(FileTransDoneEvent event) {
            if (!tag.equals(event.getTag())) return;
            progress = 100;
            view.stopListening();
            Glide.with(view).load(new File(event.getPath())).into(view);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventError(FileErrorEvent event) {
            if (!tag.equals(event.getTag())) return;
            view.stopListening();
            view.setImageDrawable(null);
        }
    }
}
