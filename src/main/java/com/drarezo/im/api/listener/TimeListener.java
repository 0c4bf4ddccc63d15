package com.drarezo.im.api.listener;

/** Given the server's time at each login (in milliseconds when isMillis). */
public interface TimeListener {
    void fix(boolean isMillis, long time);
}
