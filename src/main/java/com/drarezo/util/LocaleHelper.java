package com.drarezo.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v4.os.ConfigurationCompat;
import android.text.TextUtils;

import com.branoro.bean.ConfigBean;

import java.util.Locale;

/**
 * The app's language: chosen by the user, kept in the settings (as the locale's name, e.g.
 * "zh_CN") and applied to the app's resources. Until one is chosen the device's language holds.
 */
public final class LocaleHelper {
    /** Also read by the application for the modules (ConnectApplication.getLanguage). */
    private static final String KEY_LANGUAGE = "sys_language";

    private LocaleHelper() {
    }

    /**
     * The language's code, e.g. "zh", "en" or "ja".
     */
    public static String getLanguage(Context context) {
        return getLocale(context).getLanguage();
    }

    public static Locale getLocale(Context context) {
        String saved = ConfigBean.getInstance().get(KEY_LANGUAGE);
        if (TextUtils.isEmpty(saved)) {
            return ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        }
        String[] parts = saved.split("_");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /**
     * Keeps the language and applies it to the context's and the application's resources.
     *
     * @param language a language code: "zh" means simplified Chinese (China), "ja" Japanese
     *                 (Japan); any other code stands for itself
     */
    public static void setLocale(Context context, String language) {
        Locale locale = toLocale(language);
        ConfigBean.getInstance().config(KEY_LANGUAGE, locale.toString());
        Locale.setDefault(locale);
        apply(context.getResources(), locale);
        apply(context.getApplicationContext().getResources(), locale);
    }

    private static Locale toLocale(String language) {
        if (Locale.SIMPLIFIED_CHINESE.getLanguage().equals(language)) {
            return Locale.SIMPLIFIED_CHINESE;
        }
        if (Locale.JAPAN.getLanguage().equals(language)) {
            return Locale.JAPAN;
        }
        return new Locale(language);
    }

    @SuppressWarnings("deprecation")
    private static void apply(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
