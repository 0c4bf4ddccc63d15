package com.drarezo.im.api.type;

/**
 * A message's type (the "type" column) and, within it, its sub type (the "subtype" column). Chat
 * messages are type 1; image 8 and rich text 11, as the app's own queries name them.
 */
public enum MessageType {
    MESSAGE_CHAT(1),
    /** Notices of the session: a recalled message, a team's change or bulletin. */
    MESSAGE_NOTIFICATION(2),
    /** A service number's push, handed to MessageListener.serviceNo. */
    MESSAGE_SERVICE_NO(3);

    private final int typeValue;

    MessageType(int typeValue) {
        this.typeValue = typeValue;
    }

    public int getTypeValue() {
        return typeValue;
    }

    public enum SubType {
        /** Plain text: the body is the text. */
        MESSAGE_CHAT_COMMON(0),
        MESSAGE_CHAT_STICKER(1),
        /** Body: IMElementFile with the duration in seconds. */
        MESSAGE_CHAT_AUDIO(2),
        MESSAGE_CHAT_VIDEO(3),
        /** Body: IMMessage.ElementLocation. */
        MESSAGE_CHAT_LOCATION(4),
        /** Body: IMMessage.ElementShareInfo. */
        MESSAGE_CHAT_SHARE(5),
        MESSAGE_CHAT_TRANSFER_AUDIO(6),
        /** Body: IMElementFile. */
        MESSAGE_CHAT_FILE(7),
        MESSAGE_CHAT_IMAGE(8),
        /** Body: the merged messages, a JSON array of messages. */
        MESSAGE_CHAT_MERGE(9),
        /** Body: a JSON array of IMMessage.ElementRichText. */
        MESSAGE_CHAT_RICHTEXT(11),
        /** A recalled message: the body is the name of who recalled it. */
        MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL2(101),
        /** The first notice of a team the user created: the body is the team's name. */
        MESSAGE_NOTIFICATION_TEAM_CREATED(102),
        /** A team's bulletin: the body is its text. */
        MESSAGE_NOTIFICATION_TEAM_BULLETIN(103),
        /** Messages were kept as to-dos or done with: the body is the server's notice. */
        MESSAGE_NOTIFICATION_TODO(104);

        private final int value;

        SubType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The sub type of a "subtype" value, or null for one this client does not know. */
        public static SubType of(int value) {
            for (SubType subType : values()) {
                if (subType.value == value) {
                    return subType;
                }
            }
            return null;
        }
    }
}
