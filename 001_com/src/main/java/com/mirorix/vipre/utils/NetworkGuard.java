/*
 * Decides whether network use is allowed right now by combining the stored update-mode setting
 * with the current connection. getInstance lazily creates one shared guard bound to the
 * application context from AppContext. Each isPermitted call reloads the configuration through the
 * content resolver, so a changed setting takes effect on the next check.
 */
package com.mirorix.vipre.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mirorix.vipre.provider.DeviceConfigurationProvider;

public class NetworkGuard implements NetworkPolicy {
    private static NetworkGuard instance;

    private Context context;

    private NetworkGuard(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NetworkGuard getInstance() {
        if (instance == null) {
            instance = new NetworkGuard(AppContext.getAppContext());
        }
        return instance;
    }

    /**
     * A configuration without an update mode counts as Wi-Fi only; a stored value other than 0 or
     * 1 makes UpdateMode.fromValue throw IllegalArgumentException out of isPermitted.
     */
    private UpdateMode getUpdateMode() {
        DeviceConfigurationProvider deviceConfigurationProvider =
                DeviceConfigurationProvider.load(context.getContentResolver());
        return UpdateMode.fromValue(deviceConfigurationProvider.hasUpdateMode() ?
                deviceConfigurationProvider.getUpdateMode() : UpdateMode.UPDATE_VIA_WIFI_ONLY.getValue());
    }

    @Override
    public boolean isPermitted() {
        DebugLog.debug(NetworkGuard.class.getName(), "isNetworkTypePermitted()");
        boolean result = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        UpdateMode updateMode = getUpdateMode();
        // Without a ConnectivityManager the answer stays false in either mode.
        if (connectivityManager != null) {
            if (updateMode == UpdateMode.UPDATE_VIA_WIFI_ONLY) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected()) {
                    DebugLog.debug(NetworkGuard.class.getName(), "update mode is set to wifi only");
                    result = true;
                }
            } else if (updateMode == UpdateMode.UPDATE_VIA_WIFI_OR_CELLULAR_DATA) {
                // Cellular mode returns true without looking at the active network, so it holds
                // even with no connection at all.
                DebugLog.debug(NetworkGuard.class.getName(), "update mode is set to wifi/cellular data");
                result = true;
            }
        }
        return result;
    }

}
