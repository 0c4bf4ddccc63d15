package com.branoro;

import android.content.Context;
import android.support.v4.content.FileProvider;

import com.branoro.bean.NotificationBean;
import com.branoro.receiver.ConnectionChangeReceiver;
import com.drarezo.favorites.Favorites;
import com.drarezo.im.impl.Listeners;
import com.drarezo.main.MainHelper;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.start.bean.LockBean;
import com.drarezo.util.BuildConfigHelper;
import com.liulishuo.okdownload.OkDownload;

import org.greenrobot.eventbus.EventBus;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The app's own application, started afresh for each test: the statics a process would start
 * without (the default EventBus and the singletons on it, the login SDK, the IM listeners, the
 * download engine, the file provider's folders)
 * are cleared before its start runs.
 */
public class StartTestApplication extends ConnectApplication {

    @Override
    public void onCreate() {
        try {
            set(EventBus.class, "defaultInstance", null);
            set(MucSdk.class, "mucCore", null);
            set(MucSdk.class, "mucSdk", null);
            set(MucSdk.class, "mucAuthListeners", new ArrayList<>());
            set(OkDownload.class, "singleton", null);
            // the app's singletons that listen on the (new) default EventBus
            set(MainHelper.class, "instance", null);
            set(Favorites.class, "instance", null);
            set(ConnectionChangeReceiver.Observer.class, "instance", null);
            set(LockBean.class, "instance", null);
            // the IM listeners of an earlier test: its screens', which no destroy took away, and the
            // notifications' own, which the start registers again
            Field listeners = Listeners.class.getDeclaredField("ALL");
            listeners.setAccessible(true);
            ((List<?>) listeners.get(null)).clear();
            Field listening = NotificationBean.class.getDeclaredField("listening");
            listening.setAccessible(true);
            listening.setBoolean(NotificationBean.getInstance(), false);
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /**
     * The build settings as the app ships them (a test may have pointed them elsewhere).
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Properties settings = settings();
        settings.clear();
        try (InputStream in = base.getAssets().open("build_config.properties")) {
            settings.load(in);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's build settings, as BuildConfigHelper holds them. */
    protected static Properties settings() {
        try {
            Method config = BuildConfigHelper.Companion.getClass().getDeclaredMethod("getConfig");
            config.setAccessible(true);
            return (Properties) config.invoke(BuildConfigHelper.Companion);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * As if the app had been entered through its start, so a screen opened directly stays open.
     */
    protected void entered() {
        try {
            Field status = ConnectApplication.class.getDeclaredField("appStatus");
            status.setAccessible(true);
            status.setInt(this, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
