/*
 * Every accessor is static and opens the same private preferences file through preferences(),
 * which needs MucSdk's context to be set first. Writes use apply(), so a value can be read at once
 * while the disk write finishes in the background. Objects are kept as Gson JSON and parsed again
 * on each read. The token password is not stored on its own but read out of the stored login.
 */
package com.drarezo.muc.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.model.IdmInfo;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.muc.api.model.UserDetail;
import com.drarezo.util.AlgorithmUtils;

/**
 * What the login SDK keeps across restarts, in the preferences "muc_store": the last account, its
 * password (encrypted with {@link AlgorithmUtils.MdCipher}), the accepted login (JSON), the IDM
 * ticket and the user's details.
 */
final class MucStore {
    private static final String LAST_ACCOUNT = "last_account";
    private static final String PASSWORD = "password";
    private static final String LOGIN_INFO = "login_info";
    private static final String IDM_INFO = "idm_info";
    private static final String USER_DETAIL = "user_detail";

    private static final Gson GSON = new Gson();

    private MucStore() {
    }

    private static SharedPreferences preferences() {
        return MucSdk.getContext().getSharedPreferences("muc_store", Context.MODE_PRIVATE);
    }

    static void storeLastAccount(String account) {
        preferences().edit().putString(LAST_ACCOUNT, account).apply();
    }

    static String lastAccount() {
        return preferences().getString(LAST_ACCOUNT, null);
    }

    static void storePassword(String password) {
        // Only the encrypted form is written, so lastPassword hands back ciphertext.
        preferences().edit().putString(PASSWORD, AlgorithmUtils.MdCipher.encryptString(password)).apply();
    }

    /**
     * The stored password, still encrypted.
     */
    static String lastPassword() {
        return preferences().getString(PASSWORD, null);
    }

    /**
     * The token password the server gave with the stored login, for automatic logins.
     */
    static String lastTokenPwd() {
        LoginInfo loginInfo = lastLoginInfo();
        // Null when no login is stored or the stored login carries no token info.
        return loginInfo != null && loginInfo.getTokenPwdInfo() != null ? loginInfo.getTokenPwdInfo().getTokenPwd() : null;
    }

    static void storeLoginInfo(LoginInfo loginInfo) {
        preferences().edit().putString(LOGIN_INFO, GSON.toJson(loginInfo)).apply();
    }

    static LoginInfo lastLoginInfo() {
        // Gson returns null for a null string, so with no login stored this gives null.
        return GSON.fromJson(preferences().getString(LOGIN_INFO, null), LoginInfo.class);
    }

    static void clearLoginInfo() {
        // Only the login is removed; the last account and password stay for the next sign-in.
        preferences().edit().remove(LOGIN_INFO).apply();
    }

    static void storeIdmInfo(String json) {
        preferences().edit().putString(IDM_INFO, json).apply();
    }

    static IdmInfo lastIdmInfo() {
        String json = preferences().getString(IDM_INFO, null);
        // Empty or absent JSON gives null. storeIdmInfo stores the string raw, and it is parsed
        // only here.
        return TextUtils.isEmpty(json) ? null : GSON.fromJson(json, IdmInfo.class);
    }

    static void storeUserInfo(UserDetail userDetail) {
        preferences().edit().putString(USER_DETAIL, GSON.toJson(userDetail)).apply();
    }

    static UserDetail userInfo() {
        return GSON.fromJson(preferences().getString(USER_DETAIL, null), UserDetail.class);
    }
}
