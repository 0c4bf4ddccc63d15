package com.drarezo.base;

import android.arch.lifecycle.Lifecycle;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.drarezo.widget.dialog.McTipsDialogDelegate;
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * The app's fragment: Rx streams bound to its lifecycle, its own EventBus handlers registered
 * while it exists, loading and tip dialogs, and a say in back presses.
 */
public class BaseFragment extends Fragment implements McLifecycleProvider {

    private final LifecycleProvider<Lifecycle.Event> lifecycleProvider = AndroidLifecycle.createLifecycleProvider(this);
    private TipsDialogDelegate dialogDelegate;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            EventBus.getDefault().register(this);
        } catch (EventBusException noHandlers) {
            // a fragment without @Subscribe methods has nothing to register
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        hideTipsDialog();
        super.onDestroy();
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLifecycle() {
        return lifecycleProvider.bindToLifecycle();
    }

    public void showLoading() {
        showLoading(null, true);
    }

    public void showLoading(String message, boolean cancelable) {
        if (dialogDelegate == null) {
            dialogDelegate = new McTipsDialogDelegate(getContext());
        }
        dialogDelegate.showLoading(message, cancelable);
    }

    public void hideTipsDialog() {
        if (dialogDelegate != null) {
            dialogDelegate.hide();
        }
    }

    /**
     * @return true when the fragment consumed the back press
     */
    public boolean onBackPressed() {
        return false;
    }
}
