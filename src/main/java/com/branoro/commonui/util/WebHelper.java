package com.branoro.commonui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;

import org.json.JSONObject;

/**
 * Opens a web page in the app's web screen (com.branoro.activity.ModuleWebActivity): an app-store
 * module by its identifier, or an address. The extras' names are the EXTRA_ constants.
 */
public final class WebHelper {
    public static final String WEB_ACTIVITY = "com.branoro.activity.ModuleWebActivity";

    public static final String EXTRA_IDENTIFIER = "identifier";
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_USER_AGENT = "userAgent";
    public static final String EXTRA_UPDATE_CHECK = "updateCheck";
    /** Data for the page, as JSON text. */
    public static final String EXTRA_EXTRA = "extra";
    public static final String EXTRA_SHARE_RANGE = "shareRange";
    public static final String EXTRA_MINI = "mini";

    private WebHelper() {
    }

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    public static class IntentBuilder {
        private final Context context;
        private final Intent intent;

        private IntentBuilder(Context context) {
            this.context = context;
            this.intent = new Intent().setClassName(context, WEB_ACTIVITY);
        }

        /**
         * The app-store module whose page opens.
         */
        public IntentBuilder identifier(String identifier) {
            intent.putExtra(EXTRA_IDENTIFIER, identifier);
            return this;
        }

        public IntentBuilder from(From from) {
            intent.putExtra(EXTRA_FROM, from);
            return this;
        }

        public IntentBuilder url(String url) {
            intent.putExtra(EXTRA_URL, url);
            return this;
        }

        public IntentBuilder userAgent(UserAgentType userAgent) {
            intent.putExtra(EXTRA_USER_AGENT, userAgent);
            return this;
        }

        /**
         * Whether the module is checked for a newer version before it opens.
         */
        public IntentBuilder updateCheck(boolean updateCheck) {
            intent.putExtra(EXTRA_UPDATE_CHECK, updateCheck);
            return this;
        }

        public IntentBuilder extra(String extra) {
            intent.putExtra(EXTRA_EXTRA, extra);
            return this;
        }

        public IntentBuilder extra(JSONObject extra) {
            return extra(extra == null ? null : extra.toString());
        }

        /**
         * Whom the page may be shared with.
         */
        public IntentBuilder shareRange(int shareRange) {
            intent.putExtra(EXTRA_SHARE_RANGE, shareRange);
            return this;
        }

        /**
         * Whether the page opens in the small (mini program) frame.
         */
        public IntentBuilder mini(boolean mini) {
            intent.putExtra(EXTRA_MINI, mini);
            return this;
        }

        public Intent get() {
            return intent;
        }

        public void start() {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
