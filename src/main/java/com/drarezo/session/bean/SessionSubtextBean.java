/*
 * Turns a message into the short text used in lists and notifications. A text message gives its
 * body, and other kinds give a label from string resources. Some labels take the file name, the
 * location description, the share title or the body. Rich text joins its parts, with images
 * replaced by the image label. init must store resources before any call to subtext.
 */
package com.drarezo.session.bean;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.drarezo.egxt.R;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.utils.ImMessageFileHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The short text of a message in session lists and notifications: a text message's text, else a
 * label of its kind, in the language of the context given to init.
 */
public final class SessionSubtextBean {

    /**
     * volatile makes the Resources set in init visible to threads that later call subtext.
     */
    private static volatile Resources resources;

    private SessionSubtextBean() {
    }

    /**
     * Only the context's Resources are kept, so the language is the one that context had.
     */
    public static void init(Context context) {
        resources = context.getResources();
    }

    public static String subtext(IMMessage message) {
        MessageType.SubType type = message.getMessageSubType();
        // A message with no subtype gets the generic label rather than falling into the switch.
        if (type == null) {
            return resources.getString(R.string.p_session_subtext_other);
        }
        switch (type) {
            case MESSAGE_CHAT_COMMON:
                // The body is returned as is, so it may be null.
                return message.getBody();
            case MESSAGE_CHAT_IMAGE:
                return resources.getString(R.string.p_session_subtext_image);
            case MESSAGE_CHAT_FILE:
                return resources.getString(R.string.p_session_subtext_file, ImMessageFileHelper.elementFile(message).fName);
            case MESSAGE_CHAT_AUDIO:
            // Both audio subtypes share one label.
            case MESSAGE_CHAT_TRANSFER_AUDIO:
                return resources.getString(R.string.p_session_subtext_audio);
            case MESSAGE_CHAT_VIDEO:
                return resources.getString(R.string.p_session_subtext_video);
            case MESSAGE_CHAT_STICKER:
                return resources.getString(R.string.p_session_subtext_sticker);
            case MESSAGE_CHAT_LOCATION:
                return resources.getString(R.string.p_session_subtext_location, message.getElementLocation().desc);
            case MESSAGE_CHAT_SHARE:
                return resources.getString(R.string.p_session_subtext_share, message.getElementShareInfo().title);
            case MESSAGE_CHAT_MERGE:
                return resources.getString(R.string.p_session_subtext_merge);
            case MESSAGE_CHAT_RICHTEXT:
                // Parts are joined with no separator, and an "image" part becomes the image label.
                // For example, "Hi", an image and "!" give "Hi" followed by the label and "!".
                List<String> parts = new ArrayList<>();
                for (IMMessage.ElementRichText part : message.getElementContents()) {
                    parts.add("image".equals(part.type) ? resources.getString(R.string.p_session_subtext_image) : part.text);
                }
                return TextUtils.join("", parts);
            case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL2:
                return resources.getString(R.string.p_session_subtext_recalled, message.getBody());
            case MESSAGE_NOTIFICATION_TEAM_CREATED:
                return resources.getString(R.string.p_session_subtext_team_created, message.getBody());
            case MESSAGE_NOTIFICATION_TEAM_BULLETIN:
                return resources.getString(R.string.p_session_subtext_bulletin, message.getBody());
            default:
                // Any subtype not listed gets the same label as a missing subtype.
                return resources.getString(R.string.p_session_subtext_other);
        }
    }
}
