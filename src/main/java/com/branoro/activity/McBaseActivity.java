/*
 * Base screen for the app: onCreate registers the activity on the default EventBus and onDestroy
 * unregisters it, so subclasses' @Subscribe methods receive events for the activity's whole
 * lifetime. setContentView inflates the layout and, when the layout has no toolbar of its own,
 * places it under the shared mc_toolbar layout. It then finds the toolbar and sets it up through
 * initActionbar. Subclasses steer this by overriding hasActionbar, getToolbarId, getToolbarTitleId
 * and getActionBarTitle.
 */
package com.branoro.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.events.ShowLoadingDialogEvent;
import com.drarezo.base.BaseActivity;
import com.drarezo.egxt.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The app's screen: a toolbar above its content (its own, when its layout has one with
 * {@link #getToolbarId()}), and its EventBus handlers registered while it exists.
 */
public class McBaseActivity extends BaseActivity<ConnectApplication> {

    private Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        // EventBus rejects a class with no @Subscribe method; the onEvent below supplies one for
        // every subclass.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no event reaches a screen that is being torn
        // down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    protected void initStatusBar() {
        setWindowLightStatusBar(true);
    }

    public boolean hasActionbar() {
        return true;
    }

    public boolean isSupportSwipeBack() {
        return true;
    }

    public boolean disableConvertActivityFromTranslucent() {
        return false;
    }

    public int getToolbarId() {
        return R.id.toolbar;
    }

    public int getToolbarTitleId() {
        return R.id.toolbar_title;
    }

    @StringRes
    public int getActionBarTitle() {
        return 0;
    }

    @Override
    public void setContentView(int layoutResID) {
        View content = LayoutInflater.from(this).inflate(layoutResID, null);
        // A layout that already contains the toolbar id is used as it is. Otherwise the content
        // gets zero height and weight 1 below the shared toolbar, so it fills whatever height the
        // toolbar leaves.
        if (hasActionbar() && content.findViewById(getToolbarId()) == null) {
            LinearLayout frame = new LinearLayout(this);
            frame.setOrientation(LinearLayout.VERTICAL);
            LayoutInflater.from(this).inflate(R.layout.mc_toolbar, frame);
            frame.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            content = frame;
        }
        super.setContentView(content);
        // Looked up only after super.setContentView, because findViewById searches the installed
        // view tree. When hasActionbar is false, toolbar stays null and both title setters do
        // nothing.
        toolbar = hasActionbar() ? findViewById(getToolbarId()) : null;
        if (toolbar != null) {
            initActionbar(toolbar);
        }
    }

    protected void initActionbar(@NonNull Toolbar toolbar) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView navigation = getNavigationButton();
        if (navigation != null) {
            navigation.setOnClickListener(v -> onBackPressed());
        }
        // A resource id of 0 means the subclass gave no title, so the activity's own title is used
        // instead.
        if (getActionBarTitle() != 0) {
            setToolbarTitle(getActionBarTitle());
        } else {
            setToolbarTitle(getTitle());
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public TextView getNavigationButton() {
        return toolbar == null ? null : toolbar.findViewById(R.id.toolbar_navigation_button);
    }

    public void setToolbarTitle(@StringRes int title) {
        setToolbarTitle(getString(title));
    }

    public void setToolbarTitle(CharSequence title) {
        TextView titleView = toolbar == null ? null : toolbar.findViewById(getToolbarTitleId());
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Only the screen in front shows the loading dialog that is asked for.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowLoadingDialogEvent event) {
        if (isResumedState()) {
            showLoading();
        }
    }
}
