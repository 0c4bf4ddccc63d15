package com.drarezo.http.core;

import com.drarezo.http.HttpSDK;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes Retrofit clients for the app's REST servers: JSON through Gson, calls as {@code Call} or
 * RxJava {@code Observable}, the servers' certificate from {@link HttpSDK} and traffic counting.
 */
public final class HttpClientFactory {

    private HttpClientFactory() {
    }

    public static class Builder {
        private OkHttpClient.Builder okHttpClientBuilder;
        private String url;

        public Builder okHttpClientBuilder(OkHttpClient.Builder okHttpClientBuilder) {
            this.okHttpClientBuilder = okHttpClientBuilder;
            return this;
        }

        /**
         * The server's base address, ending in "/".
         */
        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public <T> T build(Class<T> service) {
            OkHttpClient.Builder client = okHttpClientBuilder != null ? okHttpClientBuilder : new OkHttpClient.Builder();
            HttpSDK.trustCertificate(client);
            client.addNetworkInterceptor(new McTrafficStats());
            return new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(service);
        }
    }
}
