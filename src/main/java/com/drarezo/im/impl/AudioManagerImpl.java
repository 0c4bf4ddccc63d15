/*
 * Plays one audio file at a time. play releases any current MediaPlayer before preparing a new
 * one, close releases it, and both hold the object's lock that guards player.
 */
package com.drarezo.im.impl;

import android.media.MediaPlayer;

import com.drarezo.im.api.manager.AudioManager;

import java.io.IOException;

public class AudioManagerImpl implements AudioManager {

    private MediaPlayer player;

    @Override
    public synchronized void play(String path) {
        close();
        MediaPlayer playing = new MediaPlayer();
        try {
            playing.setDataSource(path);
            playing.setOnCompletionListener(done -> {
                synchronized (this) {
                    // A completion from a player that was already replaced or closed is ignored,
                    // so it cannot release the newer one.
                    if (player == done) {
                        close();
                    }
                }
            });
            playing.prepare();
            playing.start();
            // Set only after the synchronous prepare and start succeed; on IOException the new
            // player is released and player stays null.
            player = playing;
        } catch (IOException e) {
            playing.release();
            Listeners.report(e);
        }
    }

    @Override
    public synchronized void close() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
