/*
 * Static helpers that link bottom-bar tab views, their badges and the tab fragments. bindBadge
 * stores a QBadgeView in the tab view's tag under R.id.badge and writes the menu id into the
 * fragment's arguments. getMenuItem and getBadge reverse that link: they read the id back and
 * search the activity's bottom_navigation view for the tab.
 */
package com.drarezo.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.drarezo.widget.badge.Badge;
import com.drarezo.widget.badge.QBadgeView;
import com.branoro.news.R;

public final class MainTabHelper {
    private static final String ARG_MENU_ID = "menu_id";

    /**
     * Needs a public no-argument constructor; any reflective failure, such as an unknown class or
     * a missing constructor, is rethrown as a RuntimeException that names the class.
     */
    public static Fragment getTabFragmentByClassName(@NonNull String className){
        try {
            return (Fragment) Class.forName(className).getConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Can not find class " +className,  e);
        }
    }

    /**
     * 调用此方法建议放到创建页面时，只调用一次，否则会影响badge数量显示
     * @param bnv
     * @param menuId
     * @param fragment
     */
    static void bindBadge(@NonNull View bnv, @IdRes int menuId, @NonNull Fragment fragment){
        View tabView = bnv.findViewById(menuId);
        Object tag = tabView.getTag(R.id.badge);
        // The tag check means a tab gets only one badge view even if this is called again for the
        // same tab.
        if (tag == null){
            //添加Badge
            QBadgeView badgeView = new QBadgeView(bnv.getContext());
            badgeView.bindTarget(tabView).setBadgeTextSize(10, true).setShowShadow(false).setGravityOffset(18, 2, true);
            tabView.setTag(R.id.badge, badgeView);
        }

        Bundle arguments = new Bundle();
        arguments.putInt(ARG_MENU_ID, menuId);

        // setArguments replaces the fragment's whole Bundle, so any earlier arguments are lost and
        // only menu_id remains.
        fragment.setArguments(arguments);
    }



    @Nullable
    public static View getMenuItem(Fragment fragment){
        if (!fragment.isAdded()){
            return null;
        }
        Bundle arguments = fragment.getArguments();
        if (arguments == null){
            return null;
        }
        // Any exception here, such as no activity, no bar or tab with that id, or a tag of the
        // wrong type, is swallowed and the method returns null.
        try {
            // getInt returns 0 when the key is missing, and 0 then finds no tab.
            int menuId = arguments.getInt(ARG_MENU_ID);
            Activity activity = fragment.getActivity();
            return activity.findViewById(R.id.bottom_navigation).findViewById(menuId);
        }catch (Exception ignored){

        }

        return null;
    }

    @Nullable
    public static Badge getBadge(Fragment fragment){
        if (!fragment.isAdded()){
            return null;
        }
        Bundle arguments = fragment.getArguments();
        if (arguments == null){
            return null;
        }
        try {
            int menuId = arguments.getInt(ARG_MENU_ID);
            Activity activity = fragment.getActivity();
            return (Badge) activity.findViewById(R.id.bottom_navigation).findViewById(menuId).getTag(R.id.badge);
        }catch (Exception ignored){

        }

        return null;
    }

    /**
     * Calls performClick on the tab with that menuId, if the bottom navigation and the tab are found.
     * @param activity the activity holding the bottom navigation
     * @param menuId the menu_id of the tab
     */
    public static void setCurrentTabByMenuId(@NonNull Activity activity, @IdRes int menuId){
        final View bnv = activity.findViewById(R.id.bottom_navigation);
        // If either the bar or the tab is missing, nothing happens.
        if ( bnv != null ){
            final View tabView = bnv.findViewById(menuId);
            if (tabView != null){
               tabView.performClick();
            }
        }
    }
}
