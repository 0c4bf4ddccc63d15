package com.branoro.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.branoro.bean.NotificationBean;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.MessageManager;
import com.drarezo.im.api.model.IMMessage;

/** Teams' notices (bulletins). */
public final class GroupUtil {

    private GroupUtil() {
    }

    private static SharedPreferences notices(Context context) {
        return context.getSharedPreferences("group_notice_" + MIMClient.getUsername(), Context.MODE_PRIVATE);
    }

    /**
     * A team's new notice: kept as the team's notice to show when its chat is opened next, and
     * notified.
     */
    public static void prepareForNotice(Context context, IMMessage notice) {
        notices(context).edit().putInt(notice.getSid(), notice.getId()).apply();
        NotificationBean.getInstance().notifyNotice(notice);
    }

    /** The team's notice not shown yet (it is shown now), or null. */
    public static IMMessage takeNotice(Context context, String teamId) {
        int id = notices(context).getInt(teamId, 0);
        notices(context).edit().remove(teamId).apply();
        return id == 0 ? null : MessageManager.get().queryById(id);
    }
}
