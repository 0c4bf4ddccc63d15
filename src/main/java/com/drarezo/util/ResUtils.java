package com.drarezo.util;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.util.TypedValue;

public final class ResUtils {

    private ResUtils() {
    }

    /** The colour the context's theme gives the attribute. */
    public static int getAttrColor(Context context, @AttrRes int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId != 0 ? context.getResources().getColor(value.resourceId, context.getTheme()) : value.data;
    }
}
