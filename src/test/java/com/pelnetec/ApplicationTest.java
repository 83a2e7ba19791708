/*
 * Robolectric tests for start-up. They check that the launched activity reaches SDKWrapper and
 * that its connectivity receiver is registered and then removed. They also check that Adjust is
 * configured and receives lifecycle and attribution events, that the ad_statistics_type meta-data
 * decides whether Adjust starts, and that the stored random draw gates runWithChance. The tests
 * share static singletons and SharedPreferences, and some call Application.onCreate again to
 * rebuild the configuration.
 */
package com.pelnetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.SDKWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import util.NativeBridge;
import util.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    private static boolean hasLog(String tag, String text) {
        // True when any message logged under the tag contains the text.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void launchStartsTheGameActivity() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();

        // Application.instance must be the very object Android created for the activity.
        assertSame(activity.getApplication(), Application.instance);
        assertSame(activity, SDKWrapper.getInstance().getContext());
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        assertTrue(shadowOf(Application.instance).hasReceiverForIntent(connectivity));

        controller.destroy();
        // After destroy, unregisterReceiver must leave no receiver for the broadcast.
        assertTrue(shadowOf(Application.instance).getReceiversForIntent(connectivity).isEmpty());
    }

    @Test
    public void adjustStartsWithTheTokenAndGetsLifecycleAndAttribution() {
        // Before any attribution arrives, the conversion data is an empty string.
        assertEquals("YOUR_ADJUST_APP_TOKEN", Adjust.getConfig().getAppToken());
        assertEquals("", JavaFun.conversionData());

        // pause() after setup drives onResume and then onPause, and both must reach Adjust, as
        // seen in its log lines.
        Robolectric.buildActivity(AppActivity.class).setup().pause();
        assertTrue(hasLog("Adjust", "onResume"));
        assertTrue(hasLog("Adjust", "onPause"));

        AdjustAttribution attribution = new AdjustAttribution();
        attribution.trackerName = "organic";
        attribution.campaign = "spring";
        // Calls the configured listener directly, as if an attribution had been reported.
        Adjust.getConfig().getOnAttributionChangedListener().onAttributionChanged(attribution);
        assertEquals("organic", NativeBridge.getInstance().trackerName);
        // The tracker name lands in NativeBridge, and both fields come back as JSON with the
        // tracker under the key trackName.
        assertEquals("{\"trackName\":\"organic\",\"campaign\":\"spring\"}", JavaFun.conversionData());
    }

    private static void startWithType(int type) {
        Application app = (Application) RuntimeEnvironment.getApplication();
        // Writes the value into the package info Robolectric serves, so the next
        // Application.onCreate reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("ad_statistics_type", type);
        // Runs before app.onCreate so that any configuration seen afterwards comes from this
        // start.
        Adjust.onCreate(null);
        app.onCreate();
    }

    @Test
    public void statisticsTypeChoosesWhetherAdjustStarts() {
        // Types 1 and 7 never start Adjust; for type 3 the stored draw decides, with 0.91 keeping
        // it off and 0.53 turning it on.
        startWithType(1);
        assertNull(Adjust.getConfig());
        startWithType(7);
        assertNull(Adjust.getConfig());

        PrefsUtil.put(Application.instance, "randomValue", "0.91");
        startWithType(3);
        assertNull(Adjust.getConfig());
        PrefsUtil.put(Application.instance, "randomValue", "0.53");
        startWithType(3);
        assertNotNull(Adjust.getConfig());
    }

    @Test
    public void runWithChanceKeepsItsFirstDraw() {
        // An empty stored value makes runWithChance draw again and store the new draw.
        PrefsUtil.put(Application.instance, "randomValue", "");
        int[] runs = new int[1];
        Application.instance.runWithChance(() -> runs[0]++);
        String first = PrefsUtil.get(Application.instance, "randomValue", "");
        Application.instance.runWithChance(() -> runs[0]++);

        assertEquals(first, PrefsUtil.get(Application.instance, "randomValue", ""));
        // The first draw is reused, so both calls run or neither does: a draw below 0.8 gives 2
        // runs, otherwise 0.
        assertEquals(Double.parseDouble(first) < 0.8 ? 2 : 0, runs[0]);
    }
}
