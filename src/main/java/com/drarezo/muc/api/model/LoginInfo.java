package com.drarezo.muc.api.model;

/**
 * The login server's answer to a login: the access token, the user, the token password for later
 * automatic logins, and whether the device must be bound first.
 */
public class LoginInfo {
    private String accessToken;
    private UserInfo userInfo;
    private TokenPwdInfo tokenPwdInfo;
    private boolean doDeviceBind;

    public String getAccessToken() {
        return accessToken;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public TokenPwdInfo getTokenPwdInfo() {
        return tokenPwdInfo;
    }

    public boolean isDoDeviceBind() {
        return doDeviceBind;
    }

    public static class TokenPwdInfo {
        private String tokenPwd;

        public String getTokenPwd() {
            return tokenPwd;
        }
    }
}
