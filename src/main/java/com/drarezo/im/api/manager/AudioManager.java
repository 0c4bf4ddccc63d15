package com.drarezo.im.api.manager;

import com.drarezo.im.api.MIMClient;

/** Plays audio messages, one at a time. */
public interface AudioManager {

    static AudioManager get() {
        return MIMClient.getManager(AudioManager.class);
    }

    /** Plays the audio file, stopping the one playing. */
    void play(String path);

    /** Stops playing. */
    void close();
}
