// Stand-in for Facebook login (a sign-in service): with no signed-in account (AccessToken) it answers
// cancel; with one it answers success with that account.
package com.facebook.login;

import android.app.Activity;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(FacebookCallback<LoginResult> loginCallback) {
        callback = loginCallback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.i("LoginManager", "login asked for " + permissions);
        // Answers synchronously here; Facebook answers after its login screen.
        AccessToken account = AccessToken.getCurrentAccessToken();
        if (account == null) {
            callback.onCancel();
        } else {
            callback.onSuccess(new LoginResult(account));
        }
    }
}
