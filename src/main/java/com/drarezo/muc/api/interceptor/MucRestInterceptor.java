package com.drarezo.muc.api.interceptor;

import android.text.TextUtils;

import com.drarezo.muc.api.MucSdk;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the logged-in user's access token ("accessToken" header) with each request to the
 * company's servers.
 */
public class MucRestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String accessToken = MucSdk.accessToken();
        if (!TextUtils.isEmpty(accessToken)) {
            request = request.newBuilder().header("accessToken", accessToken).build();
        }
        return chain.proceed(request);
    }
}
