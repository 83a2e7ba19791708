/*
 * Runs at process start: it reads the integer meta-data ad_statistics_type from the manifest and,
 * by its value, skips the Adjust attribution SDK (1), starts it (2), or starts it behind a random
 * draw saved in preferences (3); any other value only logs. Starting Adjust installs two things:
 * an attribution listener that puts the tracker name on the NativeBridge singleton and saves a
 * JSON summary under conversionData, and lifecycle callbacks that forward activity resume and
 * pause. The static instance is assigned first in onCreate because the listener and runWithChance
 * reach preferences through it.
 */
package com.pelnetec;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import util.NativeBridge;
import util.PrefsUtil;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.kocoq.now.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Application extends android.app.Application {
    /**
     * Assigned at the top of onCreate and read by the attribution listener, runWithChance and
     * JavaFun.conversionData; null before that.
     */
    public static Application instance;
    public String tag = "Application";

    /**
     * Forwards only resume and pause to Adjust, so its session timing follows whichever activity
     * is in the foreground; the other callbacks do nothing.
     */
    private static final class AdjustLifecycleCallbacks implements ActivityLifecycleCallbacks {
        private AdjustLifecycleCallbacks() {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    private void initAdjust()
    {
        // An empty token skips the whole setup, so neither the listener nor the lifecycle
        // callbacks are installed.
        String adToken =  getString(R.string.adjust_app_token);
        if(!TextUtils.isEmpty(adToken))
        {
            Log.e(tag,"adjust 事件上报初始化 adToken "+ adToken);
            AdjustConfig config = new AdjustConfig(this, adToken, AdjustConfig.ENVIRONMENT_PRODUCTION);

            config.setLogLevel(LogLevel.VERBOSE);
            config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                @Override
                public void onAttributionChanged(AdjustAttribution attribution) {
                    Log.i(tag, "Adjust>" + attribution.toString());
                    Log.i(tag, "Adjust trackName>" + attribution.trackerName);
                    Log.i(tag, "Adjust trackerToken>" + attribution.trackerToken);
                    Log.i(tag,  "Adjust campaign>" + attribution.campaign);
                    Log.i(tag, "Adjust adgroup>" + attribution.adgroup);

                    // Set before the JSON is built, so NativeBridge has the tracker name even if
                    // that step throws.
                    NativeBridge.getInstance().trackerName = attribution.trackerName;
                    try{
                        JSONObject conversionData = new JSONObject();
                        conversionData.put("trackName",  attribution.trackerName);
                        conversionData.put("trackerToken", attribution.trackerToken);
                        conversionData.put("campaign", attribution.campaign);
                        conversionData.put("adgroup", attribution.adgroup);
                        Log.d(tag,  "conversionData " +  conversionData.toString());

                        // JavaFun.conversionData reads this key back and returns an empty string
                        // until the first attribution arrives.
                        PrefsUtil.put(Application.instance,"conversionData", conversionData.toString());
                     } catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            });

            Adjust.onCreate(config);

            // Registered after Adjust.onCreate and only when a token exists, so resume and pause
            // are never forwarded to an SDK that was not configured here.
            registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        }else{
            Log.e(tag,"adjust token 为 null");
        }
    }

    private void initAdjustByChance()
    {
        //初始化adjust
        initAdjust();
    }

    /**
     * The draw is made once and saved under randomValue, and every later launch reuses it. A first
     * draw of 0.53 is stored and the task runs on this and each following start, while a draw of
     * 0.91 skips it every time. Math.random gives values in [0, 1), so about 80% of installs run
     * the task.
     */
    public void runWithChance(Runnable task) {
        String valueStr = PrefsUtil.get(Application.instance, "randomValue", "");
        String randomValue = "";
        if(TextUtils.isEmpty(valueStr))
        {
            randomValue = Math.random() + "";
        }else{
            randomValue = valueStr;
        }

        PrefsUtil.put(Application.instance, "randomValue", randomValue);

            // A stored value that does not parse as a double throws NumberFormatException here.
            double rand = Double.parseDouble(randomValue);
            if (rand < 0.8) {
                task.run(); // 几率命中才执行
            } else {
                System.out.println("20% 几率未触发执行");
            }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // 获取广告统计类型
        int type;
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            // Bundle.getInt returns 0 when the key is missing, and 0 falls to the default branch
            // below.
            type =  bundle.getInt("ad_statistics_type");
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }

        switch (type)
        {
            case 1:
                //此处不做处理
                break;
            case 2:
                //初始化adjust
                initAdjust();
                break;
            case 3:
                //按几率初始化adjust
                 runWithChance( () -> initAdjustByChance());
                break;
            default:
                Log.e(tag, "获取广告统计类型未定义,不进行广告统计sdk初始化");
        }

    }


}
