// Stand-in for the Facebook SDK's signed-in account (see login.LoginManager); none until a test's
// own call sets one.
package com.facebook;

public class AccessToken {
    private static AccessToken current;
    private final String token, userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
