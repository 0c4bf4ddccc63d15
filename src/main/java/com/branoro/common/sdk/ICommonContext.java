package com.branoro.common.sdk;

import com.drarezo.http.rx.AbsRequestReLoginFunction;

import io.reactivex.Observable;

/**
 * What the app's modules ask of the application: who is logged in, with which keys and host, and
 * where errors go.
 */
public interface ICommonContext {

    String getLastUid();

    String getLastName();

    boolean isLogin();

    String getBaseAppKey();

    String getAccessToken();

    String getUid();

    String getEmpId();

    long getAccessTokenUpdateTime();

    AbsRequestReLoginFunction getReLoginFunction();

    Observable<String> logout();

    boolean isDebug();

    boolean buildConfigVBoolean(String key);

    String getServerPackageName();

    String getHost();

    void reportException(Throwable ex);

    void reportError(Exception e);
}
