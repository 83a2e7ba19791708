/*
 * Stores and reads strings in one private SharedPreferences file shared by every caller. put saves
 * with apply, so get sees the value at once while the disk write finishes in the background.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the app's own SharedPreferences.
 */
public class PrefsUtil {
    private static final String NAME = "prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String get(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }
}
