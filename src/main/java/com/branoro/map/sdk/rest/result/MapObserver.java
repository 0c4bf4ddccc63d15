package com.branoro.map.sdk.rest.result;

import com.drarezo.http.error.ErrorHandler;
import com.drarezo.http.error.IgnoreException;
import com.drarezo.http.error.McHttpException;
import com.drarezo.http.result.Result;
import com.branoro.map.sdk.MapSDK;

import io.reactivex.observers.DisposableObserver;

/**
 * An observer for app-store requests that can be disposed with the others of its owner:
 * {@link #onSuccess} for each answer, {@link #onFailed} once on an error, a failed {@link Result}
 * or an exception from onSuccess. Errors for which {@link #showToast} holds are first shown to
 * the user.
 */
public abstract class MapObserver<T> extends DisposableObserver<T> {
    private boolean failed;

    public abstract void onSuccess(T t) throws Exception;

    public abstract void onFailed(Throwable e);

    public boolean showToast(Throwable e) {
        return !(e instanceof IgnoreException);
    }

    @Override
    public void onNext(T t) {
        if (failed) {
            return;
        }
        try {
            if (t instanceof Result && !((Result<?>) t).isSuccess()) {
                throw new McHttpException(((Result<?>) t).getCode(), ((Result<?>) t).getMsg());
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
        if (showToast(e) && MapSDK.getContext() != null) {
            ErrorHandler.showError(MapSDK.getContext(), e);
        }
        onFailed(e);
    }

    @Override
    public void onComplete() {
    }
}
