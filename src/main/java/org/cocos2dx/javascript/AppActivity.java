/*
 * Launches the game activity, gives it to SDKWrapper and NativeBridge, and keeps a WifiReceiver
 * registered for connectivity broadcasts from onCreate until onDestroy.
 */
package org.cocos2dx.javascript;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

import util.NativeBridge;

/**
 * The game activity, the app's launcher.
 */
public class AppActivity extends Cocos2dxActivity {
    public static WifiReceiver wifiReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SDKWrapper gets the activity before the receiver is registered, because WifiReceiver
        // reads the context through it.
        SDKWrapper.getInstance().init(this);
        NativeBridge.getInstance().init(this);
        wifiReceiver = new WifiReceiver();
        registerReceiver(wifiReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(wifiReceiver);
        super.onDestroy();
    }
}
