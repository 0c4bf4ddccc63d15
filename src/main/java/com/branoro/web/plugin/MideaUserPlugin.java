package com.branoro.web.plugin;

import com.branoro.events.AidlLoginFailedEvent;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.event.MdEvent;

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
 * The web plugin through which a page logs the user in to the app store (action login, the user
 * name and password its arguments) and hears how the user's logins go: each app-store login result
 * or MUC login failure goes to the page's callback as JSON {"success", "msg"}. It is on the bus
 * from the page's first call until onDestroy.
 */
public class MideaUserPlugin extends CordovaPlugin {
    public static final String ACTION_LOGIN = "login";
    private CallbackContext callback;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        if (!ACTION_LOGIN.equals(action)) {
            return false;
        }
        callback = callbackContext;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ModuleBean.getInstance(cordova.getActivity()).pwdLogin(args.optString(0), args.optString(1));
        return true;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    private void reply(boolean success, String msg) {
        Map<String, Object> result = new HashMap<>();
        result.put("success", success);
        result.put("msg", msg);
        PluginResult answer = new PluginResult(PluginResult.Status.OK, new JSONObject(result));
        answer.setKeepCallback(true);
        callback.sendPluginResult(answer);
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
