package com.drarezo.im.api.listener;

import com.drarezo.im.api.type.StatusCode;

/** Hears the connection's state changes, on the main thread. */
public interface StatusListener {
    void change(StatusCode statusCode);
}
