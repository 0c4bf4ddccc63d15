package com.branoro.glide;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Priority;

import java.io.InputStream;
import java.util.concurrent.Future;

/**
 * How one kind of avatar URI ({@link McUri}) is loaded, by {@link AvatarFetcher}: the data source
 * (the person, the team) first, then the stream from it; if either fails, the error stream. A new
 * interceptor serves each load.
 */
public interface AvatarInterceptor<T> {
    @NonNull
    Future<T> fetchDataSource(@NonNull Context context, @NonNull Uri uri);

    @NonNull
    InputStream fetchDataStream(@NonNull Priority priority, @NonNull Context context, @NonNull Uri uri, @NonNull T data) throws Throwable;

    @NonNull
    InputStream fetchErrorStream(@NonNull Priority priority, @NonNull Context context, @NonNull Uri uri, @Nullable T data, @NonNull Throwable throwable) throws Throwable;

    void onCancel();

    void cleanup();

    void onDataFetchSuccess(@NonNull Context context, @NonNull Uri uri, @NonNull T data);

    /**
     * May throw, to fail the load instead of taking the error stream.
     */
    void onDataFetchFailed(@NonNull Context context, @NonNull Uri uri, @NonNull Throwable e);
}
