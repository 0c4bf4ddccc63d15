package com.drarezo.session.chat;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.commonui.util.WebHelper;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.session.bean.SessionSubtextBean;

/** What chat rows do with messages. */
public final class ChatMessageHelper {

    private ChatMessageHelper() {
    }

    /** Opens a shared link in the app's browser. */
    public static void dealWithShare(Context context, IMMessage.ElementShareInfo share) {
        if (share != null && !TextUtils.isEmpty(share.url)) {
            WebHelper.intent(context).url(share.url).start();
        }
    }

    /** The message's short text: a text's text, else a label of its kind. */
    public static CharSequence getCommonText(Context context, IMMessage message) {
        SessionSubtextBean.init(context);
        return SessionSubtextBean.subtext(message);
    }
}
