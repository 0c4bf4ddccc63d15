package com.drarezo.http.rx;

import android.content.Context;

import com.drarezo.http.error.ErrorHandler;
import com.drarezo.http.error.IgnoreException;
import com.drarezo.http.result.Result;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An observer for requests: {@link #onSuccess} for each item, {@link #onFailed} once on an error,
 * a failed {@link Result} or an exception from onSuccess, and {@link #onFinal} after either.
 * Errors for which {@link #showToast} holds are first {@link #report}ed, by default as a toast.
 */
public abstract class McObserver<T> implements Observer<T> {
    private final Context context;
    private boolean failed;

    public McObserver(Context context) {
        this.context = context;
    }

    public abstract void onSuccess(T t) throws Exception;

    public abstract void onFailed(Throwable e);

    public void report(Context context, Throwable e) {
        ErrorHandler.showError(context, e);
    }

    public boolean showToast(Throwable e) {
        return !(e instanceof IgnoreException);
    }

    public void onFinal() {
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        if (failed) {
            return;
        }
        try {
            if (t instanceof Result && !((Result<?>) t).isSuccess()) {
                throw McFunction.failure((Result<?>) t);
            }
            onSuccess(t);
        } catch (Exception e) {
            onError(e);
        }
    }

    @Override
    public void onError(Throwable e) {
        if (failed) {
            return;
        }
        failed = true;
        if (showToast(e)) {
            report(context, e);
        }
        onFailed(e);
        onFinal();
    }

    @Override
    public void onComplete() {
        if (!failed) {
            onFinal();
        }
    }
}
