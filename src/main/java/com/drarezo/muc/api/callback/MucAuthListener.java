package com.drarezo.muc.api.callback;

import android.arch.lifecycle.LifecycleObserver;

import com.drarezo.muc.api.model.LoginInfo;

/**
 * Hears every login (password, external, automatic) and logout of the SDK.
 */
public interface MucAuthListener extends LifecycleObserver {
    /**
     * @param isPassword false for a login with a typed password (passwordType "0")
     */
    default void onStartLogin(boolean isPassword) {
    }

    void onLoginSuccess(LoginInfo loginInfo);

    void onLoginFail(Throwable e);

    void onLogout();
}
