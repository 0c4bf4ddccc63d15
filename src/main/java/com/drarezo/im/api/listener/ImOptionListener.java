package com.drarezo.im.api.listener;

/** What the SDK asks of the app. */
public interface ImOptionListener {
    /** An error the SDK caught, for the app's crash reporting. */
    void report(Exception ex);

    /** The user's name as others see it. */
    String nickName();

    /** Whether a user is logged in, so that init() opens that user's local store. */
    boolean prepareSession();

    String currentUsername();
}
