package com.branoro.common.sdk.util.rxpermissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;

/**
 * Asks the user for runtime permissions from any context of a screen.
 */
public final class RxPermissionsUtils {

    private RxPermissionsUtils() {
    }

    public static RxPermissions getInstance(Activity activity) {
        return new RxPermissions(activity);
    }

    /**
     * Emits once: true when every permission is granted (already, or by the user now).
     *
     * @param context a screen, or a context wrapping one (such as a view's)
     */
    public static Observable<Boolean> request(Context context, String... permissions) {
        Context base = context;
        while (!(base instanceof Activity) && base instanceof ContextWrapper) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        if (!(base instanceof Activity)) {
            return Observable.error(new IllegalArgumentException("Permissions are asked from a screen, not " + context));
        }
        return getInstance((Activity) base).request(permissions);
    }
}
