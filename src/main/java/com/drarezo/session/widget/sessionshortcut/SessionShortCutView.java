/*
 * Builds the shortcut popup for the top-right corner of the message screen. Two static methods
 * assemble an ordered list of shortcut entries from the current user's access flags. show() puts
 * that list into a vertical RecyclerView inside a focusable PopupWindow placed under an anchor
 * view. Tapping an entry runs a switch that calls the helper which starts the matching screen, and
 * then the popup is dismissed. The ViewListener is told when the popup is about to appear and,
 * through the dismiss listener, when it goes away, so the host screen can react to both.
 */
package com.drarezo.session.widget.sessionshortcut;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.drarezo.base.annotation.McAspect;
import com.drarezo.contacts.choose.ChooseActivity;
import com.drarezo.egxt.R;
import com.drarezo.im.api.MIMClient;
import com.drarezo.search.V5SearchActivity;
import com.drarezo.session.activity.DepartGroupActivity;
import com.drarezo.session.activity.PrivateGroupActivity;
import com.drarezo.session.chat.V5ChatActivity;
import com.drarezo.util.BuildConfigHelper;
import com.drarezo.util.ToastUtils;
import com.branoro.ConnectApplication;
import com.branoro.assistant.activity.GroupMessageAssistantActivity;
import com.branoro.bean.DifferentBean;
import com.branoro.bean.UserAppAccess;
import com.branoro.brcode.activity.CaptureActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息栏右上角快捷方式实现
 */

public class SessionShortCutView {

    //@formatter:off
    public static List<SessionShortcutType> getSessionActionList() {
        // The order of the adds is the display order. For example, with group and department
        // access, scan enabled, no PC access and no zoom access, the result is [GROUP_CHAT,
        // DEPARTMENT_GROUP, SEARCH_GROUP, SCAN].
        List<SessionShortcutType> sessionShortcutTypeList = new ArrayList<>();
        if (UserAppAccess.hasGroupAccess()) {
            sessionShortcutTypeList.add(SessionShortcutType.GROUP_CHAT);
            // The department group entry is nested under group access, so it is not added without
            // group access even when department access is granted.
            if (UserAppAccess.hasGroupWithDepartAccess()) {
                sessionShortcutTypeList.add(SessionShortcutType.DEPARTMENT_GROUP);
            }
        }
        // searchGroup() returns a fixed non-null constant, so the search entry is added on every
        // call.
        if (searchGroup() != null) {
            sessionShortcutTypeList.add(searchGroup());
        }
        if (DifferentBean.getInstance().showScan()) {
            sessionShortcutTypeList.add(SessionShortcutType.SCAN);
        }
        if (UserAppAccess.showMyPc()) {
            sessionShortcutTypeList.add(SessionShortcutType.FILE_TRAN);
        }
        // This zoom entry is the only difference from getContactsActionList.
        if (MIMClient.getAccess().HAS_IM_ZOOM_VIDEO()){
            sessionShortcutTypeList.add(SessionShortcutType.ZOOM_VIDEO);
        }
        return sessionShortcutTypeList;
    }
    private static SessionShortcutType searchGroup() {
        return SessionShortcutType.SEARCH_GROUP;
    }
    /**
     * Same rules and order as getSessionActionList, minus the zoom entry.
     */
    public static List<SessionShortcutType> getContactsActionList() {
        List<SessionShortcutType> sessionShortcutTypeList = new ArrayList<>();
        if (UserAppAccess.hasGroupAccess()) {
            sessionShortcutTypeList.add(SessionShortcutType.GROUP_CHAT);
            if (UserAppAccess.hasGroupWithDepartAccess()) {
                sessionShortcutTypeList.add(SessionShortcutType.DEPARTMENT_GROUP);
            }
        }
        if (searchGroup() != null) {
            sessionShortcutTypeList.add(searchGroup());
        }
        if (DifferentBean.getInstance().showScan()) {
            sessionShortcutTypeList.add(SessionShortcutType.SCAN);
        }
        if (UserAppAccess.showMyPc()) {
            sessionShortcutTypeList.add(SessionShortcutType.FILE_TRAN);
        }
        return sessionShortcutTypeList;
    }
    //@formatter:on

    /**
     * 构建并且显示消息栏右上角快捷方式PopupWindow
     * @param relativeAnchor 依附的anchor view
     */
    public static void show(Fragment fragment, View relativeAnchor, ViewListener viewListener, List<SessionShortcutType> sessionShortcutTypeList) {
        final Activity activity = fragment.getActivity();
        // If the fragment is detached (no activity) or its activity is finishing, nothing is built
        // and the listener is not notified.
        if(activity == null || activity.isFinishing()) {
            return;
        }
        if (viewListener != null) {
            // This fires before the popup is built, so the host hears about the popup before it is
            // visible.
            viewListener.onViewShow();
        }
        // The view is inflated with no parent, so its final size comes from the PopupWindow's
        // WRAP_CONTENT dimensions below.
        final View view = LayoutInflater.from(activity).inflate(R.layout.view_session_shortcut_layout, null);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        // The decoration reserves a one-pixel gap under every row.
        SessionShortcutDecoration decoration = new SessionShortcutDecoration(activity);
        recyclerView.addItemDecoration(decoration);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        SessionShortcutAdapter adapter = new SessionShortcutAdapter(sessionShortcutTypeList);
        recyclerView.setAdapter(adapter);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // Every way of closing the popup goes through this listener: an outside touch, the back
        // key, or the dismiss after an item tap.
        popupWindow.setOnDismissListener(() -> {if (viewListener != null) {viewListener.onViewDismiss();}});
        // A non-null, fully transparent background lets outside touches close the popup on older
        // Android versions without drawing anything visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // The popup takes focus so it receives the back key and outside touches.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The showAsDropDown overload that takes a gravity exists only from KitKat on. There,
        // Gravity.END aligns the popup to the anchor's end edge, 12 pixels below it; older
        // versions align it to the anchor's left edge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            popupWindow.showAsDropDown(relativeAnchor, 0, 12, Gravity.END);
        } else {
            popupWindow.showAsDropDown(relativeAnchor, 0, 12);
        }
        // The adapter reads this listener when a row is tapped, so setting it after the popup is
        // shown still takes effect.
        adapter.setOnItemClickListener(sessionShortcutType -> {
            switch (sessionShortcutType) {
                case GROUP_CHAT:
                    clickGroupChat(fragment);
                    break;
                case PRIVATE_GROUP:
                    clickPrivateGroup(activity);
                    break;
                case SCAN:
                    clickScan(activity);
                    break;
                case VIDEO_AUDIO:
                    clickVideoAudio(activity);
                    break;
                case FILE_TRAN:
                    clickMyPc(activity);
                    break;
                case SEARCH_GROUP:
                    clickSearchGroup(activity);
                    break;
                case DEPARTMENT_GROUP:
                    clickCreateDepartGroup(activity);
                    break;
                case ZOOM_VIDEO:
                    clickCreateZoom(activity);
                    break;
                // Types without a case, such as the three SHORTCUT_* entries, do nothing here and
                // only close the popup.
                default:
                    break;
            }
            // Dismissing after each action also triggers the dismiss listener, so onViewDismiss
            // follows every tap.
            popupWindow.dismiss();
        });
    }

    private static void clickPrivateGroup(Activity activity) {
        Intent intent = new Intent(activity, PrivateGroupActivity.class);
        activity.startActivity(intent);
    }

    private static void clickVideoConference(Activity activity) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(activity, "com.branoro.videoconference.activity.VideoConferenceActivity");
        intent.setComponent(componentName);
        activity.startActivity(intent);
    }

    private static void clickGroupAssistant(Activity activity) {
        Intent intent = new Intent(activity, GroupMessageAssistantActivity.class);
        activity.startActivity(intent);
    }

    private static void clickMyPc(Activity activity) {
        // The conversation id is the current user's last uid, the delimiter, then the same uid
        // again, which makes the file-transfer chat a conversation with oneself.
        String conversationId = ConnectApplication.getInstance().getLastUid() + BuildConfigHelper.Companion.sidDelimiter() + ConnectApplication.getInstance().getLastUid();
        V5ChatActivity.intent(activity).sid(conversationId).name(activity.getString(R.string.p_contacts_file_transfer)).uid(ConnectApplication.getInstance().getLastUid()).start();
    }

    private static void clickGroupChat(Fragment fragment) {
        // The contact picker must return at least two contacts, and multi-select is forced.
        Intent intent = ChooseActivity.intent(fragment.getActivity()).actionType(4).supportCustomerTitle(true).minSelectedCount(2).forceMulti(true).get();
        fragment.startActivity(intent);
    }

    private static void clickSearchGroup(Activity activity) {
        V5SearchActivity.searchRemoteGroup(activity);
    }

    // 由切面实现
    @McAspect
    public static void clickCreateZoom(Activity activity){
    }
    private static void clickScan(Activity activity) {
        // The camera permission request is asynchronous. The scanner starts only after the user
        // grants it; a denial shows a toast and stops there.
        new RxPermissions(activity).request("android.permission.CAMERA").subscribe(granted -> {
            if (!granted) {
                ToastUtils.showShort(activity, com.branoro.wrap.R.string.permission_camera_failed);
                return;
            }
            Intent intent = new Intent();
            intent.setClass(activity, CaptureActivity.class);
            activity.startActivity(intent);
        });

    }

    // 由切面实现
    @McAspect
    private static void clickVideoAudio(Activity activity) {
    }

    private static void clickCreateDepartGroup(Activity activity) {
        Intent intent = new Intent(activity, DepartGroupActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 影响消息界面对用户的交互回调
     */
    public interface ViewListener {
        /**
         * Called at the start of show(), after the activity check and before the popup is built.
         */
        void onViewShow();

        /**
         * Called from the popup's dismiss listener, whatever closed the popup.
         */
        void onViewDismiss();
    }
}
