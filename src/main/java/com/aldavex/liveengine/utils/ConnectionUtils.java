/*
 * Reads the active network from ConnectivityManager to answer two questions: is there a network at
 * all, and is it cellular. Both checks share one lookup that gives null when the service or an
 * active network is missing, and null means false.
 */
package com.aldavex.liveengine.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks. They need the ACCESS_NETWORK_STATE permission.
 */
public class ConnectionUtils {

    /**
     * True when a network is connected or connecting.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // Counts a network that is still connecting, so this can be true a moment before data
        // actually flows.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * True when the active network is a mobile (cellular) one, so the user may pay for the data.
     */
    public static boolean isOnMobileConnection(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // Requires a fully connected network. A cellular network that is still connecting returns
        // false here while isNetworkConnected would return true.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network.
        return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
    }
}
