package com.drarezo.muc.rx;

import com.drarezo.http.error.AccessTokenExpiredException;
import com.drarezo.http.error.ErrorHandler;
import com.drarezo.http.result.Result;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

/**
 * Makes a request survive an expired access token: such an answer logs in again and repeats the
 * request once.
 */
public class Retry<T> implements ObservableTransformer<T, T> {
    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.doOnNext(t -> {
            if (t instanceof Result) {
                AccessTokenExpiredException expired = ErrorHandler.parseResult((Result) t);
                if (expired != null) {
                    throw expired;
                }
            }
        }).retryWhen(new RequestReLoginFunction());
    }
}
