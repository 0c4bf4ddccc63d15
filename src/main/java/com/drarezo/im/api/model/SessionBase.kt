/*
 * Holds a table name, column names and one numeric flag for session rows as compile-time constants
 * in the companion of an otherwise empty interface, so code that reads or writes the Session table
 * can share one set of string keys rather than repeating literals.
 */
package com.drarezo.im.api.model

interface SessionBase {

    companion object {
        /**
         * Being const, each value is inlined into callers when they compile, so changing a name
         * here needs those callers rebuilt to pick it up.
         */
        const val TABLE_NAME = "Session"
        const val FLAG_DEPARTMENT_GROUP = 2
        const val COLUMN_SESSION_SID = "sid"
        const val COLUMN_SESSION_MSGID = "msgId"
        const val COLUMN_SESSION_ID = "id"
        const val COLUMN_SESSION_ICON = "icon"
        const val COLUMN_SESSION_NAME = "name"
        const val COLUMN_SESSION_SUBTITLE = "subTitle"
        const val COLUMN_SESSION_LAST = "last"
        const val COLUMN_SESSION_DRAFT = "draft" //草稿
        const val COLUMN_SESSION_SIDTYPE = "sidType"
        const val COLUMN_SESSION_SERVICE_NO = "serviceNo"
        const val COLUMN_SESSION_GROUP_ID = "groupId"
        const val COLUMN_SESSION_UID = "uid"
        const val COLUMN_UNREAD = "unread"
        const val COLUMN_HAS_AT = "hasAt"
        const val COLUMN_IS_TOP = "isTop"
        const val COLUMN_MUTE = "mute"
        const val COLUMN_SESSION_FLAGS = "flags"
        const val COLUMN_SESSION_SHOWN = "isShown"
        const val COLUMN_SESSION_EXTRA = "extra"
        const val COLUMN_SESSION_EXTRA_DRAFTS = "extra_drafts" //带@信息的草稿
        const val COLUMN_SESSION_EXTRA_MESSAGE = "extra_message" //会话发送失败的消息

        const val COLUMN_SESSION_MSG_SEND_STATE = "msgSendState" //重新标记会话的消息状态

        const val COLUMN_SESSION_EXTRA_AID_UNREAD_LIST = "extra_aid_unread_list" //会话未读消息

        const val COLUMN_WEIGHT = "weight"

        const val COLUMN_AID_TYPE = "aid_type"
    }
}
