package com.branoro.web.plugin;

import android.support.v4.app.FragmentActivity;

import com.branoro.bean.ModuleUIHelper;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.drarezo.egxt.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The web plugin through which a page opens an app-store module by its identifier (action
 * openModule, the identifier its first argument) and follows module installs: each progress or
 * failure goes to the page's callback as JSON, {"identifier", "state", "progress"} or
 * {"identifier", "failed"}. It is on the bus from the page's first call until onDestroy.
 */
public class MideaCommonPlugin extends CordovaPlugin {
    public static final String ACTION_OPEN_MODULE = "openModule";
    private CallbackContext callback;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        if (!ACTION_OPEN_MODULE.equals(action)) {
            return false;
        }
        callback = callbackContext;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        FragmentActivity activity = (FragmentActivity) cordova.getActivity();
        activity.runOnUiThread(() -> {
            ModuleInfo module = ModuleBean.getInstance(activity).getModuleByIdentifier(args.optString(0));
            if (module == null) {
                callbackContext.error(activity.getString(R.string.module_not_exist));
            } else {
                ModuleUIHelper.handleModuleClick(activity, module);
            }
        });
        return true;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    private void reply(Map<String, Object> result) {
        PluginResult answer = new PluginResult(PluginResult.Status.OK, new JSONObject(result));
        answer.setKeepCallback(true);
        callback.sendPluginResult(answer);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event) {
        Map<String, Object> result = new HashMap<>();
        result.put("identifier", event.getModule().getIdentifier());
        result.put("state", event.getState());
        result.put("progress", event.getProgress());
        reply(result);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        Map<String, Object> result = new HashMap<>();
        result.put("identifier", event.getModule().getIdentifier());
        result.put("failed", true);
        reply(result);
    }
}
