/*
 * Holds one process-wide JSONObject of extras, which setExtras, setExtrasStr and createExtra each
 * replace whole rather than merge into. getInstance ignores its Context.
 */
package com.branoro.map.sdk.bean;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The extra data the app hands to the next web page's plug-ins.
 */
public final class PluginBean {

    private static PluginBean instance;
    private JSONObject extras = new JSONObject();

    private PluginBean() {
    }

    public static synchronized PluginBean getInstance(Context context) {
        if (instance == null) {
            instance = new PluginBean();
        }
        return instance;
    }

    public void setExtras(JSONObject extras) {
        this.extras = extras;
    }

    public void setExtrasStr(String extras) {
        try {
            this.extras = new JSONObject(extras);
        } catch (JSONException e) {
            // Text that does not parse as JSON leaves the extras empty, not as they were before.
            this.extras = new JSONObject();
        }
    }

    public void createExtra(Map map) {
        this.extras = new JSONObject(map);
    }
}
