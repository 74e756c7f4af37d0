/*
 * Both checks get the active network from the system ConnectivityManager through one helper, and
 * both treat a missing or unconnected network as no network.
 */
package com.fenrelia.koocan.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state as the players and NetService name it: "unReach" (no connected network),
 * "mobile_net" (a mobile data network), "wifi" (Wi-Fi or another unmetered network).
 */
public class CheckNetUtil {

    public static final String NET_UNREACH = "unReach";
    public static final String NET_MOBILE = "mobile_net";
    public static final String NET_WIFI = "wifi";

    public static String checkNetStates(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return NET_UNREACH;
        }
        // Only TYPE_MOBILE maps to NET_MOBILE; any other connected type, e.g. Ethernet, falls
        // through to NET_WIFI, while isWifi accepts only TYPE_WIFI, so Ethernet gives "wifi" here
        // but false there.
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NET_MOBILE;
        }
        return NET_WIFI;
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager counts as no active network, which the callers turn into NET_UNREACH
        // or false.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
