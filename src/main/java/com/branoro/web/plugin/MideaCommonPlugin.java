package com.branoro.web.plugin;

import android.webkit.ValueCallback;

import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The web plugin through which a page follows module installs: each progress or failure goes to
 * the page's callback as JSON, {"identifier", "state", "progress"} or {"identifier", "failed"}.
 * It is on the bus from its creation until onDestroy.
 */
public class MideaCommonPlugin {
    private final ValueCallback<String> callback;

    public MideaCommonPlugin(ValueCallback<String> callback) {
        this.callback = callback;
        EventBus.getDefault().register(this);
    }

    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event) {
        Map<String, Object> result = new HashMap<>();
        result.put("identifier", event.getModule().getIdentifier());
        result.put("state", event.getState());
        result.put("progress", event.getProgress());
        callback.onReceiveValue(new JSONObject(result).toString());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        Map<String, Object> result = new HashMap<>();
        result.put("identifier", event.getModule().getIdentifier());
        result.put("failed", true);
        callback.onReceiveValue(new JSONObject(result).toString());
    }
}
