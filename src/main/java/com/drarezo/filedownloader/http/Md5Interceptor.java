package com.drarezo.filedownloader.http;

import android.content.Context;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Keeps the headers of the last download response (its X-Md5 and Content-Length) until the
 * download of that URL is done.
 */
public class Md5Interceptor implements Interceptor {

    private static String lastUrl;
    private static Headers lastHeaders;

    public Md5Interceptor(Context context) {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        synchronized (Md5Interceptor.class) {
            lastUrl = chain.request().url().toString();
            lastHeaders = response.headers();
        }
        return response;
    }

    public String getHeader(String name) {
        synchronized (Md5Interceptor.class) {
            return lastHeaders == null ? null : lastHeaders.get(name);
        }
    }

    /**
     * Forgets the headers kept for this URL.
     */
    public static void remove(String url) {
        synchronized (Md5Interceptor.class) {
            if (url != null && url.equals(lastUrl)) {
                lastUrl = null;
                lastHeaders = null;
            }
        }
    }
}
