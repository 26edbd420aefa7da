/*
 * Answers network-state and app-version questions through the system's ConnectivityManager and
 * PackageManager. Every network check reads the active network through active(), so a device with
 * no active network counts as disconnected.
 */
package com.tormevex.etool.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Network state and version checks. */
public class AndroidUtils {

    private static NetworkInfo active(Context context) {
        // The result is null when no network is active; each caller tests for null before reading
        // it.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.isConnected();
    }

    /** Like isNetworkConnected, telling the user when there is no network. */
    public static boolean checkNetwork(Context context) {
        boolean ok = isNetworkConnected(context);
        if (!ok) {
            ToastUtils.show(context, "网络连接失败");
        }
        return ok;
    }

    public static boolean isWifiAccess(Context context) {
        NetworkInfo info = active(context);
        // A network that is only connecting, or that is mobile data, gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Whether newVersionCode is newer than the installed app. */
    public static boolean isUpdate(int newVersionCode, Context context) {
        try {
            // Any failure reading the installed package info gives false, so no update is
            // reported.
            return newVersionCode > context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return false;
        }
    }
}
