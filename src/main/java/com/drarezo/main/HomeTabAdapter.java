/*
 * Feeds the home pager one page per item of the bottom Menu, in menu order. getItem maps the
 * item's id to a page class name, builds the page through MainTabHelper, keeps it in fragments by
 * position and calls onCreateFragment the first time that page is made, so the subclass can wire
 * it up.
 */
package com.drarezo.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Menu;
import android.view.MenuItem;

import com.drarezo.egxt.R;

/**
 * The home screen's pages, one per tab of the bottom bar, each made once by its class.
 */
public abstract class HomeTabAdapter extends FragmentPagerAdapter {

    private final Menu menu;
    private final Fragment[] fragments;

    public HomeTabAdapter(FragmentManager fm, Menu menu) {
        super(fm);
        this.menu = menu;
        // One cache slot per item the menu has at this point.
        this.fragments = new Fragment[menu.size()];
    }

    /**
     * A tab's page was made.
     */
    public abstract void onCreateFragment(MenuItem menuItem, Fragment fragment);

    private static String pageClass(int menuId) {
        if (menuId == R.id.tab_session) {
            return "com.drarezo.session.fragment.V5SessionFragment";
        } else if (menuId == R.id.tab_contacts) {
            return "com.drarezo.contacts.fragment.ContactsFragment";
        } else if (menuId == R.id.tab_app) {
            return "com.drarezo.app.fragment.WorkplaceFragment";
        }
        // Any other id, the me tab among them, gets the me page.
        return "com.drarezo.me.fragment.V5MeFragment";
    }

    @Override
    public Fragment getItem(int position) {
        // Each page is built once; later calls for the same position return the same fragment.
        if (fragments[position] == null) {
            MenuItem item = menu.getItem(position);
            fragments[position] = MainTabHelper.getTabFragmentByClassName(pageClass(item.getItemId()));
            onCreateFragment(item, fragments[position]);
        }
        return fragments[position];
    }

    @Override
    public int getCount() {
        return menu.size();
    }
}
