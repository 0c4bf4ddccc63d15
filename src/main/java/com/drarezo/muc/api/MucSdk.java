/*
 * Exposes the login SDK through static helpers and a singleton that forwards every MucCore call to
 * one MucCoreImpl. init must run first: its first call creates the implementation and the
 * singleton and keeps that context, and each call registers a new CoreAuthListener. Auth listeners
 * live in a static list that regAuthCallback fills, optionally tied to a Lifecycle. MucCoreImpl
 * reads a snapshot of that list whenever a login starts, fails or succeeds, or a logout happens.
 */
package com.drarezo.muc.api;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.drarezo.http.error.McHttpException;
import com.drarezo.http.result.Result;
import com.drarezo.muc.api.callback.MucAuthListener;
import com.drarezo.muc.api.callback.MucLoginCallback;
import com.drarezo.muc.api.callback.MucPwdInvalidListener;
import com.drarezo.muc.api.callback.MucUserInfoCallback;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.muc.api.model.UploadPhotoInfo;
import com.drarezo.muc.api.model.UserDetail;
import com.drarezo.muc.api.model.UserInfo;
import com.drarezo.muc.core.CoreAuthListener;
import com.drarezo.muc.core.MucCoreImpl;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class MucSdk implements MucCore {
    /**
     * Created by the first init and returned by getInstance; until then it is null, so helpers
     * that go through getInstance throw or fall back to their defaults.
     */
    private static MucSdk mucSdk;

    private static MucCore mucCore;

    private Context context;

    /**
     * Static list of auth listeners; only a Lifecycle reaching ON_DESTROY removes entries, so a
     * listener registered without a Lifecycle is never removed here.
     */
    private static List<MucAuthListener> mucAuthListeners = new ArrayList<>();

    /**
     * Later calls keep the first MucCoreImpl, option and context, but each call still appends
     * another CoreAuthListener.
     */
    public static void init(Context context, MucOption mucOption) {
        if (mucCore == null) {
            mucCore = new MucCoreImpl(context, mucOption);
        }
        if (mucSdk == null) {
            mucSdk = new MucSdk();
            mucSdk.context = context;
        }
        regAuthCallback(new CoreAuthListener(), null);
    }

    public static MucCore getInstance() {
        return mucSdk;
    }

    @Override
    public void pwdLogin(String account, String password, MucLoginCallback mucLoginCallback, String passwordType) {
        mucCore.pwdLogin(account, password, mucLoginCallback, passwordType);
    }

    @Override
    public Observable<Result<LoginInfo>> pwdLogin(String account, String password, String passwordType) {
        return mucCore.pwdLogin(account, password, passwordType);
    }

    @Override
    public LoginInfo getLoginInfo() {
        return mucCore.getLoginInfo();
    }

    /**
     * 设置密码失效监听
     *
     * @param mucPwdInvalidListener 失效监听回调
     * @param lifecycle             生命周期监听
     */
    public static void regPwdInvalid(final MucPwdInvalidListener mucPwdInvalidListener, final Lifecycle lifecycle) {
        // Forwards only login failures that are McHttpException with error code 61018, passing
        // "61018" and the localized message; successes, logouts and a null listener do nothing.
        MucAuthListener authListener = new MucAuthListener() {
            @Override
            public void onLoginFail(Throwable e) {
                if (mucPwdInvalidListener != null && e instanceof McHttpException) {
                    McHttpException httpException = (McHttpException) e;
                    if (httpException.getErrorCode() == 61018) {
                        mucPwdInvalidListener.onResult(String.valueOf(httpException.getErrorCode()), httpException.getLocalizedMessage());
                    }
                }
            }

            @Override
            public void onLoginSuccess(LoginInfo loginInfo) {

            }

            @Override
            public void onLogout() {

            }
        };
        regAuthCallback(authListener, lifecycle);
    }

    /**
     * 设置auth监听
     *
     * @param authListener auth监听回调
     * @param lifecycle    生命周期监听
     */
    public static void regAuthCallback(MucAuthListener authListener, final Lifecycle lifecycle) {
        // The listener itself is also added as a Lifecycle observer, so it receives that
        // Lifecycle's events as well as auth events.
        if (lifecycle != null) {
            lifecycle.addObserver(authListener);
            // the listener leaves with its screen
            lifecycle.addObserver((GenericLifecycleObserver) (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    mucAuthListeners.remove(authListener);
                }
            });
        }
        // Added whether or not a Lifecycle is given; the same listener added twice is notified
        // twice.
        mucAuthListeners.add(authListener);
    }

    @NonNull
    public static List<MucAuthListener> getAuthListener() {
        // Callers iterate this snapshot, so later registrations and ON_DESTROY removals don't
        // change a notification already in progress.
        return new ArrayList<>(mucAuthListeners);
    }

    public static Context getContext() {
        if (mucSdk == null || mucSdk.context == null)
            throw new RuntimeException("请先初始化SDK");
        return mucSdk.context;
    }

    @Override
    public String lastAccount() {
        return mucCore.lastAccount();
    }

    @NonNull
    public static String accessToken() {
        try {
            // Returns the token only when a login is cached and its token is non-empty; every
            // other case, including an exception such as calling before init, gives "" rather than
            // null.
            if (getInstance().getLoginInfo() != null) {
                String token = getInstance().getLoginInfo().getAccessToken();
                if (!TextUtils.isEmpty(token)) {
                    return token;
                }
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    @Override
    public void autoLogin(MucLoginCallback mucLoginCallback) {
        mucCore.autoLogin(mucLoginCallback);
    }

    @Override
    public Observable<Result<LoginInfo>> autoLogin() {
        return mucCore.autoLogin();
    }

    @Override
    public Observable<Result<LoginInfo>> extLogin(String authorizationCode) {
        return mucCore.extLogin(authorizationCode);
    }

    @Override
    public Observable<Result<UploadPhotoInfo>> uploadPhoto(String accessToken, String path) {
        return mucCore.uploadPhoto(accessToken, path);
    }

    @Override
    public void logout() {
        mucCore.logout();
    }

    @Override
    public void getUserInfo(MucUserInfoCallback mucUserInfoCallback) {
        mucCore.getUserInfo(mucUserInfoCallback);
    }

    @Override
    public UserDetail getUserInfo() {
        return mucCore.getUserInfo();
    }

    @Override
    public MucOption getOption() {
        return mucCore.getOption();
    }

    public static UserInfo curUserInfo() {
        LoginInfo loginInfo = getInstance().getLoginInfo();
        return loginInfo != null ? loginInfo.getUserInfo() : null;
    }

    public static String appKey() {
        return getInstance().getOption().appKey;
    }

    /**
     * empId and uid chain the calls without null checks, so unlike curUserInfo they expect a
     * cached login with user info.
     */
    public static String empId() {
        return getInstance().getLoginInfo().getUserInfo().getEmpId();
    }

    public static String uid() {
        return getInstance().getLoginInfo().getUserInfo().getUid();
    }

    public static boolean canLogin() {
        try {
            // True only when the stored password is non-empty, a login is cached and its empId is
            // non-empty; any exception, such as mucCore being null before init, gives false.
            // updateIdmToken depends on this check.
            return !TextUtils.isEmpty(mucCore.lastPassword())
                    && mucCore.getLoginInfo() != null
                    && !TextUtils.isEmpty(empId());
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public String lastPassword() {
        return mucCore.lastPassword();
    }

    @Override
    public Observable<Boolean> updateSignature(String signature) {
        return mucCore.updateSignature(signature);
    }

    @Override
    public void updateIdmToken() {
        mucCore.updateIdmToken();
    }

    @Override
    public String idmToken() {
        return mucCore.idmToken();
    }

    public static void clearLoginInfo(){
        // Works on MucStore only; the login already cached inside the MucCoreImpl instance stays
        // set.
        MucCoreImpl.clearLoginInfo();
    }

    /**
     * Keeps an accepted login across restarts; its uid becomes the account of automatic logins.
     */
    public static void storageLogin(LoginInfo loginInfo, String uid) {
        MucCoreImpl.storageLogin(loginInfo, uid);
    }
}
