package com.drarezo.http.rx;

import android.content.Context;

import com.drarezo.http.error.AccessTokenExpiredException;
import com.drarezo.http.error.ErrorHandler;
import com.drarezo.http.error.McHttpException;
import com.drarezo.http.result.Result;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * For {@code concatMap}: passes each item on, but turns a failed {@link Result} into an error,
 * {@link AccessTokenExpiredException} for an expired token, else {@link McHttpException}.
 */
public class McFunction<T> implements Function<T, ObservableSource<T>> {

    public McFunction(Context context) {
    }

    @Override
    public ObservableSource<T> apply(T t) {
        if (t instanceof Result && !((Result<?>) t).isSuccess()) {
            return Observable.error(failure((Result<?>) t));
        }
        return Observable.just(t);
    }

    static McHttpException failure(Result<?> result) {
        AccessTokenExpiredException expired = ErrorHandler.parseResult(result);
        return expired != null ? expired : new McHttpException(result.getCode(), result.getMsg());
    }
}
