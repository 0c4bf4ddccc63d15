/*
 * Resolves a module identifier to a ModuleInfo, first from the local ModuleBean catalogue and
 * otherwise through getWidgetDetail, then opens it through ModuleUIHelper and files the call's
 * callback under that identifier. Progress and failure events from the bus are matched back to a
 * callback by identifier. execute returns at once; the lookup runs on the UI thread and answers
 * arrive later through the callback.
 */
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

import io.reactivex.android.schedulers.AndroidSchedulers;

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
 * openModule, the identifier its first argument; one not in the catalogue kept here is asked of the
 * app store) and follows module installs: each progress or failure goes to the callback of the call
 * that opened the module, as JSON, {"identifier", "state", "progress"} or {"identifier", "failed"}.
 * It is on the bus from the page's first call until onDestroy.
 */
public class MideaCommonPlugin extends CordovaPlugin {
    public static final String ACTION_OPEN_MODULE = "openModule";
    /**
     * One callback per identifier: opening the same module again replaces the earlier call's
     * callback, which then hears nothing more.
     */
    private final Map<String, CallbackContext> callbacks = new HashMap<>();

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        if (!ACTION_OPEN_MODULE.equals(action)) {
            return false;
        }
        // Checked first so a page's repeated calls register the plugin only once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The host activity must be a FragmentActivity for this cast.
        FragmentActivity activity = (FragmentActivity) cordova.getActivity();
        // A missing first argument gives an empty identifier, which goes through the same lookup.
        String identifier = args.optString(0);
        activity.runOnUiThread(() -> {
            ModuleBean modules = ModuleBean.getInstance(activity);
            ModuleInfo module = modules.getModuleByIdentifier(identifier);
            if (module != null) {
                open(activity, module, callbackContext);
                return;
            }
            modules.getWidgetDetail(identifier)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // A successful reply with null data is treated as a failure, so the page
                        // gets the same not-exist error as when the request itself errors.
                        if (result.isSuccess() && result.getData() != null) {
                            open(activity, result.getData(), callbackContext);
                        } else {
                            callbackContext.error(activity.getString(R.string.module_not_exist));
                        }
                    }, error -> callbackContext.error(activity.getString(R.string.module_not_exist)));
        });
        // True tells Cordova the action is handled; the result itself comes later from the
        // UI-thread work above.
        return true;
    }

    private void open(FragmentActivity activity, ModuleInfo module, CallbackContext callbackContext) {
        // Stored before the module is opened so events raised while opening it already find the
        // callback.
        callbacks.put(module.getIdentifier(), callbackContext);
        ModuleUIHelper.handleModuleClick(activity, module);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    private void reply(Map<String, Object> result) {
        // Events for modules not opened through this plugin find no callback and are dropped.
        CallbackContext callback = callbacks.get(result.get("identifier"));
        if (callback != null) {
            PluginResult answer = new PluginResult(PluginResult.Status.OK, new JSONObject(result));
            // Keeping the callback lets one openModule call receive many progress results and a
            // failure.
            answer.setKeepCallback(true);
            callback.sendPluginResult(answer);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event) {
        Map<String, Object> result = new HashMap<>();
        result.put("identifier", event.getModule().getIdentifier());
        // For module "mail" at state 2 and progress 40 the page gets
        // {"identifier":"mail","state":2,"progress":40}.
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
