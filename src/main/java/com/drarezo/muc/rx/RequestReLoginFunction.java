package com.drarezo.muc.rx;

import com.drarezo.http.rx.AbsRequestReLoginFunction;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.error.MucAuthException;

import io.reactivex.Observable;

/**
 * Re-logs in with the stored login ({@link MucSdk} auto-login); a failure becomes a
 * {@link MucAuthException}.
 */
public class RequestReLoginFunction extends AbsRequestReLoginFunction {
    @Override
    protected Observable<?> reLogin() {
        return MucSdk.getInstance().autoLogin()
                .onErrorResumeNext((Throwable e) -> Observable.error(new MucAuthException(e)));
    }
}
