/*
 * Broadcast receiver with an empty receive callback, plus a static helper that reports
 * connectivity by asking the ConnectivityManager for the active network.
 */
package com.drararia.browser.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    /**
     * 网络是否连接
     */
    public static boolean isNetworkConnected(Context context) {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // A null NetworkInfo, meaning no active network, counts as not connected, as does a
            // missing ConnectivityManager, since result then stays false.
            result = (networkInfo != null && networkInfo.isConnected());
        }
        return result;
    }
}
