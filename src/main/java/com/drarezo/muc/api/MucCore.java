/*
 * Defines the login and account operations shared by the SDK facade and its implementation.
 * Password, automatic and authorization-code logins are each offered with a callback or as an
 * Observable of a Result. It also covers the cached login, stored credentials, user details,
 * signature and photo updates, logout, and the single-sign-on token that updateIdmToken refreshes
 * and idmToken reads.
 */
package com.drarezo.muc.api;

import com.drarezo.http.result.Result;
import com.drarezo.muc.api.callback.MucLoginCallback;
import com.drarezo.muc.api.callback.MucUserInfoCallback;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.muc.api.model.UploadPhotoInfo;
import com.drarezo.muc.api.model.UserDetail;

import io.reactivex.Observable;

import retrofit2.http.Multipart;
import retrofit2.http.POST;

public interface MucCore {
    void autoLogin(MucLoginCallback mucLoginCallback);

    Observable<Result<LoginInfo>> autoLogin();

    void pwdLogin(String account, String password, MucLoginCallback mucLoginCallback, String passwordType);

    Observable<Result<LoginInfo>> pwdLogin(String account, String password, String passwordType);

    @Multipart
    @POST("emp/uploadPhoto")
    Observable<Result<UploadPhotoInfo>> uploadPhoto(String accessToken, String path);

    Observable<Result<LoginInfo>> extLogin(String authorizationCode);

    String idmToken();

    LoginInfo getLoginInfo();

    UserDetail getUserInfo();

    MucOption getOption();

    Observable<Boolean> updateSignature(String signature);

    void getUserInfo(MucUserInfoCallback mucUserInfoCallback);

    String lastAccount();

    String lastPassword();

    void logout();

    /**
     * 更新idmToken信息，详情可看getIDMSingleSignOnInfo接口
     */
    void updateIdmToken();
}
