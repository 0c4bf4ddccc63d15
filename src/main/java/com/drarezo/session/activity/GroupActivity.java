/*
 * Hosts the group list fragment in this screen's container. The fragment is added only on a fresh
 * creation. The inflated menu and the navigation button's icon are kept so the fragment can read
 * them through the getters. A GroupResultClickEvent closes the screen.
 */
package com.drarezo.session.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;

import com.branoro.activity.McBaseActivity;
import com.branoro.utils.FragmentUtil;
import com.drarezo.egxt.R;
import com.drarezo.session.events.GroupResultClickEvent;
import com.drarezo.session.fragment.GroupFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The user's groups (GroupFragment); its toolbar's navigation button and "more" menu are lent to
 * the group list.
 */
public class GroupActivity extends McBaseActivity {

    private Menu mMenu;
    private Drawable navigationIconDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        // Index 0 of the compound drawables is the left (start) one.
        navigationIconDrawable = getNavigationButton().getCompoundDrawables()[0];
        // After recreation the fragment manager restores the fragment itself, so replacing it
        // again would lose its restored state.
        if (savedInstanceState == null) {
            FragmentUtil.replaceFragment(getSupportFragmentManager(), GroupFragment.newInstance(), R.id.group_container);
        }
    }

    @Override
    public int getActionBarTitle() {
        return R.string.group_title;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.group_menu, menu);
        // Until this runs, getMenu returns null.
        mMenu = menu;
        return true;
    }

    public Menu getMenu() {
        return mMenu;
    }

    public Drawable getNavigationIconDrawable() {
        return navigationIconDrawable;
    }

    /**
     * A group opened from the search result goes back to the home screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupResultClickEvent event) {
        finish();
    }
}
