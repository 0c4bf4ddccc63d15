/*
 * Base class for the app's activities, built on the Rx lifecycle binding of LifecycleActivity. It
 * hands out the Application cast to T and creates one tips dialog delegate on first use, which it
 * hides on destroy. It tracks whether the activity sits between onResume and onPause, and lets
 * visible BaseFragments consume a back press before the normal handling.
 */
package com.drarezo.base;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.drarezo.widget.dialog.McTipsDialogDelegate;

/**
 * The app's activity: its application as {@code T}, loading and tip dialogs, and back presses
 * offered to its fragments first.
 */
public abstract class BaseActivity<T> extends LifecycleActivity {

    protected T application;
    private TipsDialogDelegate dialogDelegate;
    private boolean resumed;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast is unchecked, so a wrong T is not caught here, only where the field is used as
        // T.
        application = (T) getApplication();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        // The flag is cleared before the superclass pauses, so it is already false for the rest of
        // the pause.
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        hideTipsDialog();
        super.onDestroy();
    }

    public boolean isResumedState() {
        return resumed;
    }

    public FragmentActivity getActivity() {
        return this;
    }

    public T getAppContext() {
        return application;
    }

    public TipsDialogDelegate getDialogDelegate() {
        // The delegate is created lazily; hideTipsDialog checks the field instead of calling this,
        // so hiding never builds a delegate.
        if (dialogDelegate == null) {
            dialogDelegate = new McTipsDialogDelegate(this);
        }
        return dialogDelegate;
    }

    public void showLoading() {
        showLoading(true);
    }

    public void showLoading(boolean cancelable) {
        showLoading(null, cancelable);
    }

    public void showLoading(String message, boolean cancelable) {
        getDialogDelegate().showLoading(message, cancelable);
    }

    public void showTips(int type, String message) {
        getDialogDelegate().showTips(type, message);
    }

    public void hideTipsDialog() {
        if (dialogDelegate != null) {
            dialogDelegate.hide();
        }
    }

    /**
     * Dark status-bar icons on a light status bar, or light icons on a dark one.
     */
    public void setWindowLightStatusBar(boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Only the light-status-bar bit changes and the other system UI flags are kept; below
            // Android 6 nothing happens.
            decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    public void onBackPressed() {
        // The first visible BaseFragment, in the fragment manager's order, that returns true ends
        // the press, and the fragments after it are not asked.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment && fragment.isVisible() && ((BaseFragment) fragment).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }
}
