/*
 * Enum of shortcut entries, each pairing a label string resource with an icon drawable resource.
 * The adapter reads both to draw a row, and the click switch in SessionShortCutView uses the
 * constant to pick the action. Display order comes from the lists built in SessionShortCutView,
 * not from declaration order here.
 */
package com.drarezo.session.widget.sessionshortcut;

import com.drarezo.egxt.R;

/**
 * 消息栏右上角快捷方式的class
 */

public enum SessionShortcutType {
    GROUP_CHAT(R.string.session_shortcut_new_groupchat, R.drawable.p_session_shortcut_group),
    PRIVATE_GROUP(R.string.session_shortcut_new_private_group, R.drawable.p_session_shortcut_private),
    SCAN(R.string.session_shortcut_new_scan, R.drawable.p_session_shortcut_scan),
    VIDEO_AUDIO(R.string.session_shortcut_new_video_audio, R.drawable.mc_ic_session_shortcut_new_video_audio),
    FILE_TRAN(R.string.session_shortcut_new_file_tran, R.drawable.p_session_shortcut_file_transfer),
    SEARCH_GROUP(R.string.session_shortcut_new_search_group, R.drawable.p_session_shortcut_search),
    /**
     * The department group entry reuses the group chat icon.
     */
    DEPARTMENT_GROUP(R.string.session_shortcut_new_department_group, R.drawable.p_session_shortcut_group),
    ZOOM_VIDEO(R.string.session_session_shortcut_new_zoom,R.drawable.p_session_shortcut_new_create_zoom),
    /**
     * These last three entries have no case in the popup's click switch, so tapping one there only
     * closes the popup.
     */
    SHORTCUT_REMOVE_SORT(R.string.p_start_remove_and_sort,R.drawable.p_start_shortcut_remove_sort),
    SHORTCUT_ADD_TO_DESKTOP(R.string.p_start_add_to_desktop,R.drawable.p_start_shortcut_add_desktop),
    SHORTCUT_MODULE_DETAIL(R.string.p_start_module_detail,R.drawable.p_start_shortcut_module_detail);

    /**
     * These fields hold resource ids, not the label text or image.
     */
    private int text;//标题
    private int icon;//图标
    SessionShortcutType(int text, int icon) {
        this.text = text;
        this.icon = icon;
    }

    public int getText() {
        return text;
    }
    public int getIcon(){
        return icon;
    }
}
