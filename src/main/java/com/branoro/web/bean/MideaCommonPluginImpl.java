package com.branoro.web.bean;

import android.app.Activity;
import android.os.Build;

import com.drarezo.util.AppUtils;
import com.drarezo.util.DeviceUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.Observable;

/**
 * What the web pages' common plug-in answers.
 */
public final class MideaCommonPluginImpl {

    private MideaCommonPluginImpl() {
    }

    /** The device and the app: id, maker, model, system version and app version. */
    public static Observable<Map<String, String>> getDeviceInfo(Activity activity) {
        return Observable.fromCallable(() -> {
            Map<String, String> info = new LinkedHashMap<>();
            info.put("deviceId", DeviceUtils.getAndroidID(activity));
            info.put("brand", Build.BRAND);
            info.put("deviceName", Build.MODEL);
            info.put("osVersion", Build.VERSION.RELEASE);
            info.put("appVersion", AppUtils.getVersionName(activity));
            return info;
        });
    }
}
