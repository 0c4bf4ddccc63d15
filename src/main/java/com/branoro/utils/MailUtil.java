package com.branoro.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.branoro.mailnotify.info.MailNotifyInfo;

/**
 * The mail module: the user's mail settings, the mail app opened for a new-mail notice, and new
 * mails to people.
 */
public final class MailUtil {

    private static SharedPreferences preferences;

    private MailUtil() {
    }

    public static void init(Context context) {
        preferences = context.getSharedPreferences("mail", Context.MODE_PRIVATE);
    }

    /**
     * Forgets the mail settings of the user who logged out.
     */
    public static void clear() {
        if (preferences != null) {
            preferences.edit().clear().apply();
        }
    }

    /**
     * Mail configuration: forgets the user's mail settings and opens the mail app to set them anew.
     */
    public static void resetMail(Context context) {
        clear();
        context.startActivity(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL));
    }

    public static void openMailFromSN(Context context, MailNotifyInfo info) {
        openMail(context);
    }

    /**
     * Opens the mail app.
     */
    public static void openMail(Context context) {
        Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL);
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Opens a new mail to the address; name, when given, is how the recipient shows.
     */
    public static void sendMail(Context context, String name, String address) {
        String to = TextUtils.isEmpty(name) ? address : name + " <" + address + ">";
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).putExtra(Intent.EXTRA_EMAIL, new String[]{to}));
    }
}
