/*
 * Saves the chosen step under one settings key and applies its scale to the application context's
 * Resources, so text inflated afterwards uses it.
 */
package com.branoro.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.annotation.StringRes;

import com.branoro.bean.ConfigBean;
import com.branoro.commonui.CommonApplication;
import com.drarezo.egxt.R;

/**
 * The app's text size, one of a few steps: kept in the settings and applied to the app's
 * resources as their font scale.
 */
public final class FontSizeHelper {
    private static final String KEY_FONT_SIZE = "sys_font_size";

    public enum FontSize {
        /**
         * The scale multiplies sp sizes: with 0.9 a 16sp text becomes 14.4sp, and with 1.3 it
         * becomes 20.8sp.
         */
        SMALL(0.9f, R.string.util_font_size_small),
        NORMAL(1.0f, R.string.util_font_size_normal),
        LARGE(1.15f, R.string.util_font_size_large),
        EXTRA_LARGE(1.3f, R.string.util_font_size_extra_large);

        public final float scale;
        @StringRes
        public final int fontSizeTagRes;

        FontSize(float scale, @StringRes int fontSizeTagRes) {
            this.scale = scale;
            this.fontSizeTagRes = fontSizeTagRes;
        }
    }

    private FontSizeHelper() {
    }

    @SuppressWarnings("deprecation")
    public static void setCurFontSize(FontSize fontSize) {
        ConfigBean.getInstance().config(KEY_FONT_SIZE, fontSize.name());
        Resources resources = CommonApplication.getAppContext().getResources();
        // Works on a copy of the current configuration so only the font scale changes;
        // updateConfiguration is deprecated, hence the suppression.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.fontScale = fontSize.scale;
        // Only the application's resources change; views that are already inflated keep the text
        // sizes they were laid out with.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
