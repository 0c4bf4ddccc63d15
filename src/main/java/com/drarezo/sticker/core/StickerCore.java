package com.drarezo.sticker.core;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

/**
 * Settings of the chat sticker module: its server and the interceptors its requests go through.
 */
public final class StickerCore {

    private static String host;
    private static final List<Interceptor> interceptors = new ArrayList<>();

    private StickerCore() {
    }

    public static void init(String immApi) {
        host = immApi;
    }

    public static void addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
    }
}
