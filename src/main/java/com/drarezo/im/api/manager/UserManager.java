package com.drarezo.im.api.manager;

import com.drarezo.im.api.MIMClient;

/** The state of the user's other clients. */
public interface UserManager {

    static UserManager get() {
        return MIMClient.getManager(UserManager.class);
    }

    /** Whether the user's PC client is online (from the server at login and by its pushes). */
    boolean isPcOnline();

    /** Sets the PC state by hand (developer menu); OnlineStatusListeners hear it. */
    void mockPcOnline(boolean online);
}
