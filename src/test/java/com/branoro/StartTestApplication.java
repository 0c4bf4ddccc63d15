package com.branoro;

import com.drarezo.muc.api.MucSdk;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The app's own application, started afresh for each test: the statics a process would start
 * without (the default EventBus, the login SDK) are cleared before its start runs.
 */
public class StartTestApplication extends ConnectApplication {

    @Override
    public void onCreate() {
        try {
            set(EventBus.class, "defaultInstance", null);
            set(MucSdk.class, "mucCore", null);
            set(MucSdk.class, "mucSdk", null);
            set(MucSdk.class, "mucAuthListeners", new ArrayList<>());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static void set(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
