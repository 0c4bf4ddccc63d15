package com.drarezo.http.rx;

import com.drarezo.http.error.AccessTokenExpiredException;

import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * For {@code retryWhen}: on an expired access token, logs in again once through
 * {@link #reLogin()} and then resubscribes; any other error, or a second expiry, ends the stream.
 */
public abstract class AbsRequestReLoginFunction implements Function<Observable<Throwable>, ObservableSource<?>> {

    @Override
    public ObservableSource<?> apply(Observable<Throwable> errors) {
        AtomicBoolean reLogged = new AtomicBoolean();
        return errors.concatMap(e -> e instanceof AccessTokenExpiredException && reLogged.compareAndSet(false, true)
                ? reLogin().take(1)
                : Observable.error(e));
    }

    /**
     * Logs in again; emits once when done, or fails.
     */
    protected abstract Observable<?> reLogin();
}
