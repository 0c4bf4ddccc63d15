/*
 * Holds one WebView, made in onCreateView and loaded from the "url" argument. The fragment is on
 * the event bus from onCreate to onDestroy. Module events reload the page, and a failure for this
 * fragment's module shows a toast. The fragment matches a module by comparing it with the
 * "identifier" argument. A sticky title event sets the activity's title.
 */
package com.drarezo.found.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.branoro.events.TitleBarEvent;
import com.branoro.map.sdk.event.RefreshModuleChangeEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.drarezo.egxt.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A found (discover) page given by a module: the page at the argument "url" of the module
 * "identifier". The page loads again when the module changes or a new version is installed; a
 * failed install is told; the title bar takes the page's title.
 */
public class FoundWebFragment extends Fragment {
    /**
     * Null until onCreateView, so reload() checks it.
     */
    WebView web;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        web = new WebView(getContext());
        // The arguments must carry "url"; the same arguments supply "identifier" to mine().
        web.loadUrl(getArguments().getString("url"));
        return web;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private boolean mine(ModuleInfo module) {
        // Compares the module's identifier with this fragment's "identifier" argument.
        return module.getIdentifier().equals(getArguments().getString("identifier"));
    }

    private void reload() {
        // Events that arrive before the view exists are dropped.
        if (web != null) web.reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleChangeEvent event) {
        // Reloads on every module change event, whichever module it is about.
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event) {
        // Reloads only when a progress event reports state 3 and is for this fragment's module.
        if (event.getState() == 3 && mine(event.getModule())) {
            reload();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        // Failures of other modules show nothing here.
        if (mine(event.getModule())) {
            Toast.makeText(getContext(), event.getModule().getName() + ": "
                    + getString(R.string.index_module_failed), Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(TitleBarEvent event) {
        // Sticky, so the last title posted is applied when the fragment registers; if the fragment
        // is detached, getActivity() is null and nothing is set.
        if (getActivity() != null) getActivity().setTitle(event.getTitle());
    }
}
