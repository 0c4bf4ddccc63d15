/*
 * On each request it reads the first locale of the context's configuration and sets it as
 * Accept-Language. This replaces any value already on the request.
 */
package com.drarezo.http.interceptor;

import android.content.Context;
import android.support.v4.os.ConfigurationCompat;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Tells the server the app's current language ("Accept-Language"), so its messages come in it.
 */
public class McLanguageInterceptor implements Interceptor {
    private final Context context;

    public McLanguageInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Read per request, so a change of locale applies to the next call; the value is a BCP 47
        // tag such as "en-US".
        String language = ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0).toLanguageTag();
        return chain.proceed(chain.request().newBuilder().header("Accept-Language", language).build());
    }
}
