package com.drarezo.aop.checker;

import com.branoro.event.MucServerListOkEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Tells the checks that need the MUC server list whether it has been fetched. The one instance
 * registers when first asked for, and takes at once a list posted sticky before.
 */
public class MucChecker {
    private static MucChecker instance;
    private volatile boolean serverListOk;

    public static synchronized MucChecker getInstance() {
        if (instance == null) {
            instance = new MucChecker();
            EventBus.getDefault().register(instance);
        }
        return instance;
    }

    public boolean isServerListOk() {
        return serverListOk;
    }

    @Subscribe(threadMode = ThreadMode.POSTING, sticky = true)
    public void onEvent(MucServerListOkEvent event) {
        serverListOk = true;
    }
}
