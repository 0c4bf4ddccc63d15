package com.drarezo.http.error;

import android.content.Context;

import com.drarezo.http.util.PropertiesUtil;

/**
 * The user-facing texts of server error codes: the asset {@code http_message.properties}, one
 * {@code code=text} line each. Without the asset every code stays unnamed.
 */
public final class HttpMessage {
    private static final String ASSET = "http_message.properties";
    private static HttpMessage instance;

    private final PropertiesUtil httpProperties;

    private HttpMessage(Context context) {
        httpProperties = PropertiesUtil.fromAsset(context, ASSET);
    }

    public static synchronized HttpMessage getInstance(Context context) {
        if (instance == null) {
            instance = new HttpMessage(context.getApplicationContext());
        }
        return instance;
    }

    public PropertiesUtil getHttpProperties() {
        return httpProperties;
    }
}
