package org.cocos2dx.javascript;

import android.content.Context;

/**
 * Holds the game activity for the parts that reach it from outside.
 */
public class SDKWrapper {
    private static final SDKWrapper instance = new SDKWrapper();
    /**
     * Null until the game activity's onCreate calls init. NativeBridge casts this to Activity.
     */
    private Context context;

    public static SDKWrapper getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
