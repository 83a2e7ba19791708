/*
 * Refreshes NativeBridge.wifiSpeed on each connectivity broadcast. It works out the active network
 * through the context SDKWrapper holds, and copies the current link speed only when that network
 * is Wi-Fi; otherwise it stores zero.
 */
package org.cocos2dx.javascript;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import util.NativeBridge;

/**
 * Keeps NativeBridge.wifiSpeed (Mbps, 0 off Wi-Fi) up to date at each connectivity broadcast.
 */
public class WifiReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The Wi-Fi manager is queried only for state 1, so mobile data or no network stores 0.
        NativeBridge.getInstance().wifiSpeed = getNetworkState() == 1 ? wifiManager.getConnectionInfo().getLinkSpeed() : 0;
    }

    /**
     * 0 no connected network, 1 Wi-Fi, 2 mobile data.
     */
    public int getNetworkState() {
        ConnectivityManager manager = (ConnectivityManager) SDKWrapper.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A missing active network and one that is present but not connected both count as 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
