package com.drarezo.muc.core;

import com.drarezo.muc.api.callback.MucAuthListener;
import com.drarezo.muc.api.model.LoginInfo;

/**
 * Keeps the stored login in step: a new login of the stored user (an automatic re-login)
 * replaces it with the fresh token; a logout removes it. A first login is stored only once it is
 * accepted (MucSdk.storageLogin, after the device binding).
 */
public class CoreAuthListener implements MucAuthListener {
    @Override
    public void onLoginSuccess(LoginInfo loginInfo) {
        LoginInfo stored = MucStore.lastLoginInfo();
        if (stored != null && stored.getUserInfo().getUid().equals(loginInfo.getUserInfo().getUid())) {
            MucStore.storeLoginInfo(loginInfo);
        }
    }

    @Override
    public void onLoginFail(Throwable e) {
    }

    @Override
    public void onLogout() {
        MucStore.clearLoginInfo();
    }
}
