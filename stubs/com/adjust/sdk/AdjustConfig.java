// Stand-in for the Adjust SDK's start settings (see Adjust).
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";

    private final String appToken;
    private OnAttributionChangedListener onAttributionChangedListener;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
    }

    public String getAppToken() {
        return appToken;
    }

    /**
     * The level is ignored in this stub, unlike the Adjust SDK, which sets its logging verbosity.
     */
    public void setLogLevel(LogLevel logLevel) {
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        onAttributionChangedListener = listener;
    }

    public OnAttributionChangedListener getOnAttributionChangedListener() {
        return onAttributionChangedListener;
    }
}
