package com.drarezo.im.api.listener;

/** Told when the teams could not be loaded from the server after a login. */
public interface TeamLoadedListener {
    void failed();
}
