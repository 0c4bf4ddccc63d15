/*
 * Builds a head ImageView and a signature TextView in code and updates them from HeadChangeEvent
 * and SignatureEvent posted on the default EventBus. The subscription spans onCreate to onDestroy,
 * which is wider than the views' life.
 */
package com.drarezo.me.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarezo.me.events.HeadChangeEvent;
import com.drarezo.me.events.SignatureEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The "me" tab: the user's head picture and signature, shown again as they change.
 */
public class V5MeFragment extends Fragment {
    ImageView head;
    TextView signature;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here, before onCreateView, means events can arrive while head and signature
        // are still null, which is why both handlers check for null.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        head = new ImageView(getContext());
        signature = new TextView(getContext());
        root.addView(head);
        root.addView(signature);
        return root;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SignatureEvent event) {
        if (signature != null) signature.setText(event.getSignature());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HeadChangeEvent event) {
        // Glide.with(this) ties the load to the fragment's lifecycle, and the event's path string
        // is passed to Glide as is.
        if (head != null) Glide.with(this).load(event.getPath()).into(head);
    }
}
