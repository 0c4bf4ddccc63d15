package com.branoro.bean;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user's access rights to the app's features: the list of {code, value} the contacts server
 * gives after a login, which the application keeps under "user_contacts_user_access". A code in
 * the list grants its feature; a limit or key list is its value.
 */
public final class UserAppAccess {

    private static final String KEY = "user_contacts_user_access";

    private UserAppAccess() {
    }

    /** The value the list holds for the code, or null when the feature is not granted. */
    private static String value(String code) {
        String json = ConfigBean.getInstance().get(KEY);
        if (!TextUtils.isEmpty(json)) {
            for (JsonObject access : new Gson().fromJson(json, JsonObject[].class)) {
                if (access.has("code") && code.equals(access.get("code").getAsString())) {
                    return access.has("value") && !access.get("value").isJsonNull() ? access.get("value").getAsString() : "";
                }
            }
        }
        return null;
    }

    private static boolean has(String code) {
        String value = value(code);
        return value != null && !"0".equals(value) && !"false".equalsIgnoreCase(value);
    }

    private static long limit(String code) {
        try {
            return Long.parseLong(value(code));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean hasTeamZoneAccess() {
        return has("TEAM_ZONE");
    }

    public static boolean hasWalletAccess() {
        return has("WALLET");
    }

    public static boolean hasEmployeeZoneAccess() {
        return has("EMPLOYEE_ZONE");
    }

    public static boolean hasImageAccess() {
        return has("IMAGE");
    }

    public static boolean hasImageSaveAccess() {
        return has("IMAGE_SAVE");
    }

    public static boolean hasFileAccess() {
        return has("FILE");
    }

    /** The largest file the user may send, in bytes. */
    public static long getFileLimit() {
        return limit("FILE");
    }

    public static boolean hasGroupWithDepartAccess() {
        return has("GROUP_WITH_DEPART");
    }

    public static boolean hasMeixinPhoneAccess() {
        return has("MEIXIN_PHONE");
    }

    public static boolean hasEmailAccess() {
        return has("EMAIL");
    }

    public static boolean hasGroupAccess() {
        return has("GROUP");
    }

    /** The most members a group the user creates may have. */
    public static long getGroupLimit() {
        return limit("GROUP");
    }

    public static boolean hasRedPackageAccess() {
        return has("RED_PACKAGE");
    }

    /** Whether images may be shown without the watermark. */
    public static boolean hasImageWaterMark() {
        return has("IMAGE_WATER_MARK");
    }

    public static boolean hasGROUP_ASSIST() {
        return has("GROUP_ASSIST");
    }

    public static boolean showMyPc() {
        return has("MY_PC");
    }

    /** The keys of the other organisations the user may create groups with. */
    public static List<String> getGroupCrossKeyList() {
        String value = value("GROUP_CROSS");
        return TextUtils.isEmpty(value) ? new ArrayList<>() : Arrays.asList(value.split(","));
    }

    /**
     * Runs the observer each time the lifecycle starts with the list changed since its last run (so
     * at its first start), until the lifecycle ends.
     */
    public static void addObserver(Lifecycle lifecycle, Runnable observer) {
        lifecycle.addObserver(new LifecycleObserver() {
            private String seen;

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            public void onStart() {
                String json = String.valueOf(ConfigBean.getInstance().get(KEY));
                if (!json.equals(seen)) {
                    seen = json;
                    observer.run();
                }
            }
        });
    }
}
