// Stand-in for the AIHelp SDK (customer-service chat, which only fronts a hosted service): keeps the
// language and user info it is given; show logs what it was asked to show.
package net.aihelp.init;

import android.util.Log;

public class AIHelpSupport {
    private static String language, userId, userName;

    public static void updateSDKLanguage(String sdkLanguage) {
        language = sdkLanguage;
    }

    public static void updateUserInfo(String id, String name) {
        userId = id;
        userName = name;
    }

    public static void resetUserInfo() {
        userId = null;
        userName = null;
    }

    /**
     * Opens nothing; AIHelp shows its chat screen.
     */
    public static void show(String entranceId) {
        Log.i("AIHelpSupport", "show " + entranceId + " to user " + userId + " (" + userName + "), language " + language);
    }
}
