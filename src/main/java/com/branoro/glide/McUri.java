package com.branoro.glide;

import android.net.Uri;
import android.text.TextUtils;

import com.branoro.model.OrganizationUser;

/**
 * The app's avatar URIs, which Glide loads through {@link McUriLoader}: mc://user?uid=..&appkey=..
 * is a person's avatar; with data=true, the person themselves (as {@link OrganizationUser});
 * mc://group?id=.. is a team's avatar.
 */
public final class McUri {
    static final String SCHEME = "mc";
    static final String USER = "user";
    static final String GROUP = "group";

    private McUri() {
    }

    public static Uri.Builder toUserUri(OrganizationUser user) {
        return user(null, user.getUid(), user.getAppkey(), user.getDeptId());
    }

    static Uri.Builder toUserUri(String uid, String appkey) {
        return user(null, uid, appkey, null);
    }

    /**
     * The person with the employee id empId, else with the uid.
     */
    public static Uri toGetUserUri(String empId, String appkey, String uid) {
        return user(empId, uid, appkey, null).appendQueryParameter("data", "true").build();
    }

    private static Uri.Builder user(String empId, String uid, String appkey, String deptId) {
        Uri.Builder builder = new Uri.Builder().scheme(SCHEME).authority(USER);
        String[] params = {"empid", empId, "uid", uid, "appkey", appkey, "deptid", deptId};
        for (int i = 0; i < params.length; i += 2) {
            if (!TextUtils.isEmpty(params[i + 1])) {
                builder.appendQueryParameter(params[i], params[i + 1]);
            }
        }
        return builder;
    }
}
