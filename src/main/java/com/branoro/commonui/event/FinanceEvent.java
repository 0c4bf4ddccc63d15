package com.branoro.commonui.event;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result of a face live-detection, as the detecting activity returned it.
 */
public class FinanceEvent {
    private final Intent data;

    public FinanceEvent(Intent data) {
        this.data = data;
    }

    public Intent getData() {
        return data;
    }

    /**
     * The extras of a live-detection result as a JSON object string, one member per extra.
     */
    public static String handleResult(Intent data) {
        JSONObject json = new JSONObject();
        Bundle extras = data.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                try {
                    json.put(key, JSONObject.wrap(extras.get(key)));
                } catch (JSONException e) {
                    // only a non-finite number is refused: that extra is left out
                }
            }
        }
        return json.toString();
    }
}
