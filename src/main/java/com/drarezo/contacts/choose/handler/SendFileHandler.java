package com.drarezo.contacts.choose.handler;

import com.drarezo.im.api.events.FileErrorEvent;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Follows the file transfers started for the contacts chosen to receive a file: a transfer that
 * fails leaves those in flight and is kept as failed. It is on the event bus while any is in
 * flight; failures may be posted from any thread.
 */
public class SendFileHandler {
    private final Set<String> sending = new HashSet<>();
    private final Set<String> failed = new HashSet<>();

    public synchronized void follow(String tag) {
        if (sending.isEmpty()) EventBus.getDefault().register(this);
        sending.add(tag);
    }

    public synchronized void done(String tag) {
        if (sending.remove(tag) && sending.isEmpty()) EventBus.getDefault().unregister(this);
    }

    public synchronized Set<String> getFailed() {
        return new HashSet<>(failed);
    }

    @Subscribe
    public synchronized void onEvent(FileErrorEvent event) {
        if (sending.contains(event.getTag())) {
            failed.add(event.getTag());
            done(event.getTag());
        }
    }
}
