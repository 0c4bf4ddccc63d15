package com.branoro.map.sdk.rest.result;

import com.branoro.map.sdk.model.MapUserInfo;

import java.util.List;

/**
 * An accepted app-store login: the access token, the secret key for later automatic logins, the
 * user and the user's roles.
 */
public class PwdLogin {
    private String secretKey;
    private String accessToken;
    private MapUserInfo userInfo;
    private Privileges privileges;

    public static class Privileges {
        private List<String> roles;

        public List<String> getRoles() {
            return roles;
        }
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public MapUserInfo getUserInfo() {
        return userInfo;
    }

    public Privileges getPrivileges() {
        return privileges;
    }
}
