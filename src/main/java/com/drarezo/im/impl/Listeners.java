package com.drarezo.im.impl;

import android.os.Handler;
import android.os.Looper;

import com.drarezo.im.api.listener.ImOptionListener;
import com.drarezo.im.utils.ImLogUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's registered listeners. Events reach each listener of the event's type on the main
 * thread.
 */
public final class Listeners {

    public interface Call<T> {
        void on(T listener);
    }

    private static final List<Object> ALL = new CopyOnWriteArrayList<>();

    private Listeners() {
    }

    public static void add(Object listener) {
        ALL.add(listener);
    }

    public static void remove(Object listener) {
        ALL.remove(listener);
    }

    /** The first listener of the type, for the SDK's questions to the app; null if none. */
    public static <T> T first(Class<T> type) {
        for (Object listener : ALL) {
            if (type.isInstance(listener)) {
                return type.cast(listener);
            }
        }
        return null;
    }

    /** An error the SDK caught: to the log and the app's ImOptionListener. */
    public static void report(Throwable e) {
        ImLogUtil.e(e);
        ImOptionListener option = first(ImOptionListener.class);
        if (option != null) {
            option.report(e instanceof Exception ? (Exception) e : new RuntimeException(e));
        }
    }

    public static <T> void post(Class<T> type, Call<T> call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Object listener : ALL) {
                if (type.isInstance(listener)) {
                    call.on(type.cast(listener));
                }
            }
        });
    }
}
