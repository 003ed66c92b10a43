// Stand-in for the Facebook SDK (a sign-in and social service that no machine here reaches).
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A token that the stand-in's login issued for a user id. The current token lives as long as the
 * process, as the SDK's stored token outlives an activity.
 */
public final class AccessToken {
    private static final Map<String, String> issued = new HashMap<>();
    private static AccessToken current;

    private final String token;
    private final String userId;

    private AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }

    /** Issues a new token for the user id; only the stand-in's login calls it. */
    public static synchronized AccessToken issue(String userId) {
        AccessToken accessToken = new AccessToken(UUID.randomUUID().toString(), userId);
        issued.put(accessToken.token, userId);
        return accessToken;
    }

    /** The user id whose token this is, or null for a token the stand-in did not issue. */
    public static synchronized String userIdOf(String token) {
        return issued.get(token);
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public static void refreshCurrentAccessTokenAsync(AccessTokenRefreshCallback callback) {
        AccessToken accessToken = current;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (accessToken != null && accessToken.userId.equals(userIdOf(accessToken.token))) {
                callback.OnTokenRefreshed(accessToken);
            } else {
                callback.OnTokenRefreshFailed(new FacebookException("The access token was not issued here"));
            }
        });
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
