/*
 * Answers a network question from the system ConnectivityManager.
 */
package com.branoro.map.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class SystemUtil {

    private SystemUtil() {
    }

    /** The device is online through Wi-Fi. */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If the service or the active network is missing, the value is null and the device reads
        // as not on Wi-Fi.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        // A connected mobile network gives false; only an active, connected network of Wi-Fi type
        // counts.
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
