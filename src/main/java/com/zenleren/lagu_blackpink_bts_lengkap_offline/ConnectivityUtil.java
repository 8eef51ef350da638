/*
 * Asks the system connectivity service, through the application-wide context, whether an active
 * network exists and is connected.
 */
package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class ConnectivityUtil {
    private ConnectivityUtil() {
    }

    /**
     * Whether the device has a connected active network.
     */
    static boolean isAvailable() {
        ConnectivityManager manager = (ConnectivityManager) AndromoApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network at all gives null, which counts as unavailable.
        return network != null && network.isConnected();
    }
}
