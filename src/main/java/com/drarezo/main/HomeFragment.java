/*
 * Hosts the home screen as a bottom navigation bar paired with a locked McViewPager, where the
 * bar's menu decides both the tabs and their page order. Picking a bar item moves the pager to
 * that item's order, and a page change checks the matching menu item and sets the status bar
 * style. Each tab fragment gets a badge through MainTabHelper, keyed by its menu id. EventBus
 * events from elsewhere show or hide the bar, switch tabs, and update a tab's unread badge.
 */
package com.drarezo.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.BottomNavigationViewEx;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.base.BaseActivity;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.contacts.fragment.ProfilePictureFragment;
import com.drarezo.egxt.R;
import com.drarezo.main.event.HomeChangeTabEvent;
import com.drarezo.session.events.GroupResultClickEvent;
import com.drarezo.widget.McViewPager;
import com.drarezo.widget.badge.Badge;
import com.branoro.bean.TaskCountBean;
import com.branoro.events.BottomBarEvent;
import com.branoro.events.UpdateTabUnreadEvent;
import com.branoro.fragment.McBaseFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as both the pager's page listener and the bar's selection listener, so pager and bar stay
 * in step in either direction.
 */
public class HomeFragment extends McBaseFragment implements ViewPager.OnPageChangeListener, BottomNavigationView.OnNavigationItemSelectedListener {
    @BindView(R.id.viewpager)
    McViewPager viewpager;
    @BindView(R.id.bottom_navigation_view)
    BottomNavigationViewEx bottomNavigationView;
    /**
     * Created in onViewCreated; the event handlers, getCurrentFragment and setCurrentTab all
     * assume the view was created first.
     */
    private HomeTabAdapter mHomeTabAdapter;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_p_home_tab_fragment, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // Gives the bar the id that MainTabHelper.getMenuItem and getBadge look up in the
        // activity; without it their lookups fail and they return null, so no badge would update.
        bottomNavigationView.setId(com.branoro.news.R.id.bottom_navigation);

        // The menu has to be inflated before the adapter is built, because the adapter is given
        // getMenu().
        bottomNavigationView.inflateMenu(R.menu.p_main_home_tabs);

        // The anonymous adapter passes each fragment it reports to bindBadge, which attaches a
        // badge view to the tab and writes the menu id into the fragment's arguments.
        mHomeTabAdapter = new HomeTabAdapter(getChildFragmentManager(), bottomNavigationView.getMenu()) {

            @Override
            public void onCreateFragment(MenuItem menuItem, Fragment fragment) {
                MainTabHelper.bindBadge(bottomNavigationView, menuItem.getItemId(), fragment);
            }
        };
        bottomNavigationView.setOnNavigationItemSelectedListener(this);
        bottomNavigationView.enableAnimation(false);
        bottomNavigationView.enableItemShiftingMode(false);
        bottomNavigationView.enableShiftingMode(false);
        bottomNavigationView.setTextSize(12);
        setItemIconTintList(bottomNavigationView);
        viewpager.setAdapter(mHomeTabAdapter);
        viewpager.setLocked(true);
        // An offscreen limit equal to the page count keeps every tab page alive; with 4 tabs the
        // limit is 4, so no page is destroyed when the user switches away.
        viewpager.setOffscreenPageLimit(mHomeTabAdapter.getCount());
        viewpager.addOnPageChangeListener(this);

        // Sets the starting tab only after the adapter and listeners are in place, so the pick
        // goes through onPageSelected.
        setFlavorCurrentTab(bottomNavigationView, viewpager);

        initConfidentialityDialog();
    }

    @McAspect
    private void setFlavorCurrentTab(BottomNavigationViewEx bnv, McViewPager vp) {

    }

    @McAspect
    private void setItemIconTintList(BottomNavigationViewEx bnv) {

    }

    @McAspect
    private void initConfidentialityDialog() {

    }

    //未读数事件
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(UpdateTabUnreadEvent unreadEvent) {
        // Copied into a final local so the callback lambda can still use it after the handler
        // returns.
        final int index = unreadEvent.index;
        String identifier = unreadEvent.identifier;
        // The count comes back as a String and is parsed as a decimal int, so "3" gives 3; a value
        // that is not a number makes parseInt throw inside the callback.
        TaskCountBean.getTaskCount(getActivity(), identifier, count -> {
            final int taskCount = Integer.parseInt(count);
            // The event is delivered on a background thread. The empty Observable subscribes on
            // the main thread and completes right away, so doOnTerminate sets the badge on the UI
            // thread. bindToLifecycle ties that work to this fragment's lifecycle.
            Observable.empty().subscribeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).doOnTerminate(new Action() {
                @Override
                public void run() throws Exception {
                    // getBadge returns null if the fragment is not added, has no arguments, or the
                    // tab lookup fails, which is why the result is checked.
                    Badge badge = MainTabHelper.getBadge(mHomeTabAdapter.getItem(index));
                    if (badge != null) {
                        badge.setBadgeNumber(taskCount);
                    }
                }
            }).subscribe();
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BottomBarEvent barEvent) {
        // The flag maps directly to visibility: false gives GONE, so the bar takes no space; true
        // gives VISIBLE.
        if (!barEvent.visible) {
            bottomNavigationView.setVisibility(View.GONE);
        } else {
            bottomNavigationView.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HomeChangeTabEvent event) {
        // Switches by menu id through the bar rather than by pager index, so the caller does not
        // need to know the tab order.
        bottomNavigationView.setCurrentItemByMenuId(event.menuId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupResultClickEvent event) {
        //会话列表创建群组result点击之后，会产生切换页面到首页
        bottomNavigationView.setCurrentItem(0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page position is used directly as the menu index, so pages and menu items must be in the
        // same order.
        MenuItem item = bottomNavigationView.getMenu().getItem(position);
        item.setChecked(true);
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            // Every tab except tab_me asks for a light status bar; tab_me turns that mode off.
            if (item.getItemId() != R.id.tab_me) {
                activity.setWindowLightStatusBar(true);
            } else {
                activity.setWindowLightStatusBar(false);
            }
        }
        tabItemAction(item, position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The item's order is the page index, so an item with order 2 shows page 2. Returning true
        // marks the item as selected in the bar.
        viewpager.setCurrentItem(item.getOrder());
        return true;
    }

    @McAspect
    private void tabItemAction(MenuItem item, int position) {

    }

    @NonNull
    public Fragment getCurrentFragment() {
        return mHomeTabAdapter.getItem(viewpager.getCurrentItem());
    }


    @Override
    public boolean onBackPressed() {
        // An open profile-picture view takes the back press first, and the press is reported as
        // handled.
        if (ProfilePictureFragment.Companion.isShown(getActivity())) {
            ProfilePictureFragment.Companion.hide(getActivity());
            return true;
        }
        return super.onBackPressed();
    }

    public void setCurrentTab(int index) {
        // Any index past the last page falls back to the first; with 4 pages, index 5 is greater
        // than 3, so page 0 is shown.
        if (index > mHomeTabAdapter.getCount() - 1) {
            viewpager.setCurrentItem(0);
        } else {
            viewpager.setCurrentItem(index);
        }

    }


}
