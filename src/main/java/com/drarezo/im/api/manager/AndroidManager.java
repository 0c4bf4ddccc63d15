package com.drarezo.im.api.manager;

import com.drarezo.im.api.MIMClient;

/** The app on the device, as the SDK sees it. */
public interface AndroidManager {

    static AndroidManager get() {
        return MIMClient.getManager(AndroidManager.class);
    }

    /** The MD5 of the app's signing certificate, in lower-case hex. */
    String getSignature();

    /** The folder of files received in messages. */
    String recFileDir();
}
