package com.drarezo.http.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Counts the bytes the app's REST clients send ("tx") and receive ("rx"), as far as the bodies
 * declare their length, in the preferences "mc_traffic_stats", once registered.
 */
public final class McTrafficStats implements Interceptor {
    private static SharedPreferences preferences;

    public static void register(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("mc_traffic_stats", Context.MODE_PRIVATE);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        SharedPreferences stats = preferences;
        if (stats != null) {
            long tx = request.body() != null ? Math.max(0, request.body().contentLength()) : 0;
            long rx = response.body() != null ? Math.max(0, response.body().contentLength()) : 0;
            synchronized (McTrafficStats.class) {
                stats.edit().putLong("tx", stats.getLong("tx", 0) + tx)
                        .putLong("rx", stats.getLong("rx", 0) + rx).apply();
            }
        }
        return response;
    }
}
