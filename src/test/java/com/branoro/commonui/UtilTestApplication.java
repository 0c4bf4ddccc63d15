package com.branoro.commonui;

import io.reactivex.Observable;

/**
 * The app's base application with one user logged in, for tests of code that reads the app's
 * settings.
 */
public class UtilTestApplication extends CommonApplication {
    @Override
    public String getLastUid() {
        return "alice";
    }

    @Override
    public Observable<String> logout() {
        return Observable.just("alice");
    }
}
