/*
 * Turns each connectivity broadcast into a ConnectionChangeEvent on the default EventBus. A
 * process-wide Observer singleton receives those events and shows a short toast on the last
 * attached screen when the network is down. The receiver and the observer share nothing but the
 * bus: the receiver posts, and the observer hears events only while it is registered, which attach
 * starts and onDestroy ends.
 */
package com.branoro.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.branoro.events.ConnectionChangeEvent;
import com.drarezo.egxt.R;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hears the connectivity broadcasts and posts whether the network is connected now.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // A null active network, as when no network is up, counts as disconnected.
        EventBus.getDefault().post(new ConnectionChangeEvent(network != null && network.isConnected()));
    }

    /**
     * Tells the screen attached last when the network goes away. It is on the bus from the first
     * attach until onDestroy.
     */
    public static class Observer {
        private static Observer instance;
        /**
         * Held weakly so the singleton does not keep a finished screen alive; each attach replaces
         * it.
         */
        private WeakReference<Activity> activity;

        public static synchronized Observer getInstance() {
            if (instance == null) instance = new Observer();
            return instance;
        }

        public void attach(Activity activity) {
            this.activity = new WeakReference<>(activity);
            // The check keeps a second attach from registering the same subscriber twice, which
            // EventBus rejects with an exception.
            if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        }

        public void onDestroy() {
            if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
            activity = null;
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(ConnectionChangeEvent event) {
            // Cleared by onDestroy or collected after the screen went away; either way no toast is
            // shown.
            Activity shown = activity == null ? null : activity.get();
            if (shown != null && !event.isConnected()) {
                Toast.makeText(shown, R.string.index_network_unavailable, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
