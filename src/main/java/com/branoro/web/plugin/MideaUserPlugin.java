package com.branoro.web.plugin;

import android.webkit.ValueCallback;

import com.branoro.events.AidlLoginFailedEvent;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.event.MdEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The web plugin that tells a page how the user's logins go: each app-store login result or MUC
 * login failure goes to the page's callback as JSON {"success", "msg"}. It is on the bus from its
 * creation until onDestroy.
 */
public class MideaUserPlugin {
    private final ValueCallback<String> callback;

    public MideaUserPlugin(ValueCallback<String> callback) {
        this.callback = callback;
        EventBus.getDefault().register(this);
    }

    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    private void reply(boolean success, String msg) {
        Map<String, Object> result = new HashMap<>();
        result.put("success", success);
        result.put("msg", msg);
        callback.onReceiveValue(new JSONObject(result).toString());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        reply(event.getStatus() == MdEvent.Status.Success, event.getMsg());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AidlLoginFailedEvent event) {
        reply(false, null);
    }
}
