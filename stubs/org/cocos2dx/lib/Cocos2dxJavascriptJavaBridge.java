// Stand-in for the Cocos script engine: writes each script it is given to the Android log, so a run
// shows what the game would receive.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static int evalString(String script) {
        Log.i("Cocos2dxJavascriptJavaBridge", script);
        return 0;
    }
}
