package com.drarezo.muc.api;

import android.app.Application;

import com.drarezo.muc.api.model.LoginInfo;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;

/** A user logged in to the MUC SDK of app key "egxt" (afresh: the SDK keeps itself in statics). */
public final class MucLogins {

    private MucLogins() {
    }

    /** userInfo: the login's user, as JSON. */
    public static void login(Application app, String userInfo) throws ReflectiveOperationException {
        for (String name : new String[]{"mucCore", "mucSdk"}) {
            Field field = MucSdk.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field listeners = MucSdk.class.getDeclaredField("mucAuthListeners");
        listeners.setAccessible(true);
        listeners.set(null, new ArrayList<>());
        MucOption option = new MucOption();
        option.appKey = "egxt";
        MucSdk.init(app, option);
        LoginInfo login = new Gson().fromJson("{\"userInfo\":" + userInfo + "}", LoginInfo.class);
        MucSdk.storageLogin(login, login.getUserInfo().getUid());
    }
}
