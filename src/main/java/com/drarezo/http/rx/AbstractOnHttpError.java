package com.drarezo.http.rx;

import android.content.Context;

import com.drarezo.http.error.ErrorHandler;
import com.drarezo.http.result.Result;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * For {@code onErrorResumeNext}: reports the error (by default as a toast) and passes it on.
 * Subclasses call {@code super.apply} and return a replacement instead.
 */
public abstract class AbstractOnHttpError<T> implements Function<Throwable, ObservableSource<Result<T>>> {
    private final Context context;

    public AbstractOnHttpError(Context context) {
        this.context = context;
    }

    @Override
    public ObservableSource<Result<T>> apply(Throwable t) throws Exception {
        report(context, t);
        return Observable.error(t);
    }

    public void report(Context context, Throwable e) {
        ErrorHandler.showError(context, e);
    }
}
