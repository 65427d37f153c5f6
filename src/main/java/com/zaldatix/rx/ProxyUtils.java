package com.zaldatix.rx;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ProxyInfo;
import android.util.Log;

/**
 * Reports whether the device has a default proxy, logging its host, port and description; returns
 * false when none is set or the connectivity service is unavailable.
 */
public class ProxyUtils {
    public static boolean checkProxySettings(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (mConnectivityManager != null) {
            ProxyInfo mProxyInfo = mConnectivityManager.getDefaultProxy();

            // getDefaultProxy returns null when no proxy is configured, so null means direct
            // connection.
            if (mProxyInfo != null) {
                Log.d("ProxySettings", "Proxy host: " + mProxyInfo.getHost());
                Log.d("ProxySettings", "Proxy port: " + mProxyInfo.getPort());
                Log.d("ProxySettings", "Proxy type: " + mProxyInfo.toString());
                return true;
            } else {
                Log.d("ProxySettings", "No proxy configured.");
                return false;
            }
        } else {
            Log.d("ProxySettings", "ConnectivityManager is null.");
            return false;
        }
    }
}
