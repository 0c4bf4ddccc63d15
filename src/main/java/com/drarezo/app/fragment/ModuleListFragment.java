package com.drarezo.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarezo.app.ModuleRows;
import com.drarezo.egxt.R;

import org.greenrobot.eventbus.EventBus;

/**
 * A screen listing modules: a tip shown while the network is away above the module rows. It is on
 * the event bus from its creation to its destruction, so it keeps up while covered.
 */
public abstract class ModuleListFragment extends Fragment {
    protected ModuleRows rows;
    protected TextView offlineTip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rows = new ModuleRows(getContext());
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        offlineTip = new TextView(getContext());
        offlineTip.setText(R.string.index_network_unavailable);
        offlineTip.setVisibility(View.GONE);
        ListView list = new ListView(getContext());
        list.setAdapter(rows);
        root.addView(offlineTip);
        root.addView(list);
        return root;
    }

    protected void showConnected(boolean connected) {
        if (offlineTip != null) offlineTip.setVisibility(connected ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
