// Stand-in for the Adjust SDK (ad attribution, a hosted service): keeps the config it is started
// with, logs resume and pause, and never makes up an attribution; a test hands one to the listener
// that the config holds.
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    private static AdjustConfig config;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        if (config != null) {
            Log.i("Adjust", "started with app token " + config.getAppToken());
        }
    }

    public static AdjustConfig getConfig() {
        return config;
    }

    /**
     * Only logs; the real SDK tracks sessions.
     */
    public static void onResume() {
        Log.i("Adjust", "onResume");
    }

    public static void onPause() {
        Log.i("Adjust", "onPause");
    }
}
