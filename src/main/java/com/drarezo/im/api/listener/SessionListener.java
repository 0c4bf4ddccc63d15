package com.drarezo.im.api.listener;

/** Told on the main thread that the stored sessions changed, so that session lists reload. */
public interface SessionListener {
    void changed();
}
