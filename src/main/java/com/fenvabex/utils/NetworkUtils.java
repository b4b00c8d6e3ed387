/*
 * Answers questions about the active network from its NetworkCapabilities, which are read afresh
 * on each call.
 */
package com.fenvabex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    private static NetworkCapabilities capabilities() {
        ConnectivityManager manager = (ConnectivityManager) UtilsContentProvider.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the service or an active network this gives null, which both checks below read
        // as false.
        return manager == null ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
    }

    public static boolean isInternetConnected() {
        NetworkCapabilities capabilities = capabilities();
        // INTERNET means the network declares internet access, not that access was checked to
        // work.
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static boolean isWIFIConnected() {
        NetworkCapabilities capabilities = capabilities();
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }
}
