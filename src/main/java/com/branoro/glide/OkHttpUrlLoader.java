/*
 * Hands Glide's OkHttp integration factory a single OkHttpClient shared by every Factory, built
 * once with HttpSDK.trustCertificate applied to its builder.
 */
package com.branoro.glide;

import com.drarezo.http.HttpSDK;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Glide's loader of URLs through OkHttp, with the app's client (trusting the servers'
 * certificate).
 */
public class OkHttpUrlLoader {

    public static class Factory extends com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader.Factory {
        private static volatile Call.Factory internalClient;

        public Factory() {
            super(getInternalClient());
        }

        static Call.Factory getInternalClient() {
            // Double-checked locking: the volatile read skips the lock once the client exists, and
            // the second check stops two threads from both building one.
            if (internalClient == null) {
                synchronized (Factory.class) {
                    if (internalClient == null) {
                        OkHttpClient.Builder builder = new OkHttpClient.Builder();
                        HttpSDK.trustCertificate(builder);
                        internalClient = builder.build();
                    }
                }
            }
            return internalClient;
        }
    }
}
