package com.branoro.utils;

import android.content.Context;
import android.text.TextUtils;

import com.drarezo.util.LocaleHelper;

import java.util.Locale;

/**
 * How people of the organisation are shown.
 */
public final class OrgUtils {

    private OrgUtils() {
    }

    /**
     * The person's Chinese name in a Chinese app, the English one otherwise; either stands in for
     * the other when it is empty.
     */
    public static String getShowName(Context context, String cn, String en) {
        boolean chinese = Locale.CHINESE.getLanguage().equals(LocaleHelper.getLanguage(context));
        String first = chinese ? cn : en;
        return TextUtils.isEmpty(first) ? (chinese ? en : cn) : first;
    }
}
