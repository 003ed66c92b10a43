// Stand-in for the Facebook SDK (a sign-in and social service that no machine here reaches).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts the login screen for a result. Its OK result carries the account's user id and name as
 * EXTRA_USER_ID and EXTRA_NAME: the login then issues a token for that user, makes it current and
 * stores the user's node (id, name) in the graph.
 */
public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_NAME = "name";

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(CallbackManager.REQUEST_LOGIN, (resultCode, data) -> {
            String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (resultCode != Activity.RESULT_OK || userId == null) {
                callback.onError(new FacebookException("Login failed"));
            } else {
                AccessToken accessToken = AccessToken.issue(userId);
                AccessToken.setCurrentAccessToken(accessToken);
                try {
                    JSONObject node = new JSONObject().put("id", userId).put("name", data.getStringExtra(EXTRA_NAME));
                    GraphRequest.newPostRequest(accessToken, "me", node, null).executeAndWait();
                } catch (JSONException e) {
                    throw new FacebookException(e.getMessage());
                }
                callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, CallbackManager.REQUEST_LOGIN);
    }
}
