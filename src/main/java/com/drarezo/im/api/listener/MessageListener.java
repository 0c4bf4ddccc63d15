package com.drarezo.im.api.listener;

import com.drarezo.im.api.model.IMMessage;

import java.util.List;

/** Hears message events, on the main thread; implementors override the ones they need. */
public interface MessageListener {

    /** A message came from the server (the local store has it). */
    default void receive(IMMessage message) {
    }

    /** A service-number push. */
    default void serviceNo(IMMessage result) {
    }

    /** A to-do notice with the messages it holds. */
    default void onReceiveTodoMsgNotice(IMMessage notice, List<IMMessage> innerMsg) {
    }

    /** A session's messages were cleared. */
    default void clear(String sid) {
    }

    default void delete(IMMessage message) {
    }

    default void recall(List<IMMessage> msgs) {
    }

    /** Messages were read (read receipts). */
    default void hasRead(String... mid) {
    }
}
