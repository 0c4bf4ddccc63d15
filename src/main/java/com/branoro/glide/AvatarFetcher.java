/*
 * Runs one avatar load for Glide in two steps through its interceptor. It waits for the data
 * source, then asks for the stream made from it; a failure in either step gives the interceptor's
 * error stream instead. loadData(Priority) does the work on the calling thread, and the Glide
 * override hands the stream or the exception to the callback. cancel and cleanup go straight to
 * the interceptor.
 */
package com.branoro.glide;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.InputStream;
import java.util.concurrent.ExecutionException;

/**
 * Glide's fetcher of an avatar URI, through its {@link AvatarInterceptor}.
 */
class AvatarFetcher<T> implements DataFetcher<InputStream> {
    private final Context context;
    private final Uri uri;
    private final AvatarInterceptor<T> interceptor;

    AvatarFetcher(Context context, Uri uri, AvatarInterceptor<T> interceptor) {
        this.context = context;
        this.uri = uri;
        this.interceptor = interceptor;
    }

    /**
     * Exceptions leave unchanged, while other Throwables from the interceptor are wrapped in
     * ExecutionException, so the callback always receives an Exception.
     */
    InputStream loadData(Priority priority) throws Exception {
        try {
            T data;
            try {
                // get() blocks until the data source is done.
                data = interceptor.fetchDataSource(context, uri).get();
                interceptor.onDataFetchSuccess(context, uri, data);
            } catch (Exception e) {
                // Future.get wraps the source's failure in ExecutionException, so the cause is
                // unwrapped. A throw from onDataFetchSuccess also lands here, and the error stream
                // then gets null data.
                Throwable cause = e instanceof ExecutionException && e.getCause() != null ? e.getCause() : e;
                interceptor.onDataFetchFailed(context, uri, cause);
                return interceptor.fetchErrorStream(priority, context, uri, null, cause);
            }
            try {
                return interceptor.fetchDataStream(priority, context, uri, data);
            } catch (Throwable e) {
                // Here the data exists, so the error stream receives it along with the failure.
                return interceptor.fetchErrorStream(priority, context, uri, data, e);
            }
        } catch (Exception e) {
            throw e;
        } catch (Throwable e) {
            throw new ExecutionException(e);
        }
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        try {
            callback.onDataReady(loadData(priority));
        } catch (Exception e) {
            callback.onLoadFailed(e);
        }
    }

    @Override
    public void cleanup() {
        interceptor.cleanup();
    }

    @Override
    public void cancel() {
        interceptor.onCancel();
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }
}
