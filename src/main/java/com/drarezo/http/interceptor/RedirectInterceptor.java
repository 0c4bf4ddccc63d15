package com.drarezo.http.interceptor;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Follows redirects for a client that has OkHttp's own following turned off, so the interceptors
 * added before it see the final response.
 */
public class RedirectInterceptor implements Interceptor {

    private static final int MAX_REDIRECTS = 20;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        for (int i = 0; i < MAX_REDIRECTS && response.isRedirect(); i++) {
            String location = response.header("Location");
            HttpUrl url = location == null ? null : request.url().resolve(location);
            if (url == null) {
                break;
            }
            response.close();
            request = request.newBuilder().url(url).build();
            response = chain.proceed(request);
        }
        return response;
    }
}
