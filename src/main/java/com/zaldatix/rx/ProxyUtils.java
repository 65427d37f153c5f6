/*
 * Reports whether the system ConnectivityManager has a default proxy, logging its host, port and
 * description under the ProxySettings tag when one is set.
 */
package com.zaldatix.rx;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ProxyInfo;
import android.util.Log;

public class ProxyUtils {
    public static boolean checkProxySettings(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A missing connectivity service returns false, just as having no proxy does.
        if (connectivityManager != null) {
            ProxyInfo proxyInfo = connectivityManager.getDefaultProxy();

            // Any non-null ProxyInfo counts as configured, whatever its host or port.
            if (proxyInfo != null) {
                Log.d("ProxySettings", "Proxy host: " + proxyInfo.getHost());
                Log.d("ProxySettings", "Proxy port: " + proxyInfo.getPort());
                Log.d("ProxySettings", "Proxy type: " + proxyInfo.toString());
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
