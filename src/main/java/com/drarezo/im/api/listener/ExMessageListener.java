package com.drarezo.im.api.listener;

/** Hears pushes of a type the SDK does not know, as their raw text. */
public interface ExMessageListener {
    void onResult(String message);
}
