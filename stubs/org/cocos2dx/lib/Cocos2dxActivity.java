// Stand-in for the Cocos engine's activity, which is not part of this project: a plain Activity.
// There is no GL thread here, so runOnGLThread runs the task on the main thread.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(Runnable task) {
        runOnUiThread(task);
    }
}
