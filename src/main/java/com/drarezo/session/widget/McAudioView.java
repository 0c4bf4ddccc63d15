/*
 * Shows an audio message as a text view with a leading icon and a duration label, and plays it
 * from a local file. The file arrives through setFile, as the FileView of a FileTarget, and may be
 * null until it is available. play does nothing until a file is set. setTint recolours both the
 * text and the icon.
 */
package com.drarezo.session.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.branoro.glide.FileTarget;
import com.drarezo.egxt.R;
import com.drarezo.im.api.manager.AudioManager;
import com.drarezo.im.api.model.IMMessage;

import java.io.File;

/** An audio message: its length, and playing it once its file is here (given by a FileTarget). */
public class McAudioView extends AppCompatTextView implements FileTarget.FileView {
    private int duration;
    private File file;

    public McAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.p_session_audio_icon, 0, 0, 0);
    }

    public void setTint(int color) {
        setTextColor(color);
        // mutate gives this view its own drawable state, so tinting does not change the same icon
        // shown by other views.
        Drawable icon = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.p_session_audio_icon).mutate());
        DrawableCompat.setTint(icon, color);
        setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }

    public int getDuration() {
        return duration;
    }

    /** The length in seconds. */
    public void setDuration(int duration) {
        this.duration = duration;
        // The label text is rebuilt from the string resource each time the duration is set.
        setText(getContext().getString(R.string.p_session_audio_duration, duration));
    }

    @Override
    public void setFile(@Nullable File file) {
        this.file = file;
    }

    /** Plays the message's audio, when its file is here. */
    public void play(IMMessage message) {
        // Without a file nothing plays and no error is raised.
        if (file != null) {
            AudioManager.get().play(file.getPath());
        }
    }
}
