package com.branoro.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.branoro.model.OrganizationUser;
import com.drarezo.util.LocaleHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * How the organisation's people are shown: their name in the app's language, and a line of some of
 * their fields.
 */
public final class OrgUtils {

    public enum DisplayField {
        DepartmentName, PositionName
    }

    private OrgUtils() {
    }

    /** The English name in English, when there is one; else the Chinese name. */
    public static String getShowName(Context context, String cn, String en) {
        return "en".equals(LocaleHelper.getLanguage(context)) && !TextUtils.isEmpty(en) ? en : cn;
    }

    /** The user's fields that are set, in the order given, joined by " | ". */
    public static void setShowSubtitle(TextView view, OrganizationUser user, DisplayField... fields) {
        List<String> shown = new ArrayList<>();
        for (DisplayField field : fields) {
            String value = field == DisplayField.DepartmentName ? user.getDepartmentname() : user.getPositionname();
            if (!TextUtils.isEmpty(value)) {
                shown.add(value);
            }
        }
        view.setText(TextUtils.join(" | ", shown));
    }
}
