// Stand-in for the Facebook SDK (a sign-in and social service that no machine here reaches).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers Graph requests from a graph held in this process. A path names a node below the root,
 * "me" standing for the token's user. GET returns a copy of the node; a missing node right below
 * an existing one is an empty edge, {"data":[]}; any other missing node, or no token, is an error.
 * POST merges its parameters into the node at the path, making the node where needed.
 */
public class GraphRequest {
    private static final JSONObject graph = new JSONObject();

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String path;
    private final JSONObject post;
    private final Callback callback;

    private GraphRequest(AccessToken accessToken, String path, JSONObject post, Callback callback) {
        this.accessToken = accessToken;
        this.path = path;
        this.post = post;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, response -> callback.onCompleted(
                response.getJSONObject() == null ? null : response.getJSONObject().optJSONArray("data"), response));
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String path, Callback callback) {
        return new GraphRequest(accessToken, path, null, callback);
    }

    public static GraphRequest newPostRequest(AccessToken accessToken, String path, JSONObject object, Callback callback) {
        return new GraphRequest(accessToken, path, object, callback);
    }

    /** The stand-in answers with whole nodes: "fields" and "limit" select nothing. */
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response = executeAndWait();
            if (callback != null) {
                callback.onCompleted(response);
            }
        });
    }

    public GraphResponse executeAndWait() {
        if (accessToken == null) {
            return new GraphResponse(null, new FacebookException("An active access token is needed"));
        }
        try {
            synchronized (graph) {
                JSONObject node = graph;
                String[] names = path.replaceFirst("^/", "").split("/");
                for (int i = 0; i < names.length; i++) {
                    String name = (i == 0 && names[0].equals("me")) ? accessToken.getUserId() : names[i];
                    JSONObject child = node.optJSONObject(name);
                    if (child == null && post != null) {
                        child = new JSONObject();
                        node.put(name, child);
                    }
                    if (child == null) {
                        return (i > 0 && i == names.length - 1 && !node.has(name))
                                ? new GraphResponse(new JSONObject().put("data", new JSONArray()), null)
                                : new GraphResponse(null, new FacebookException("Unknown path " + path));
                    }
                    node = child;
                }
                if (post == null) {
                    return new GraphResponse(new JSONObject(node.toString()), null);
                }
                for (Iterator<String> keys = post.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    node.put(key, post.get(key));
                }
                return new GraphResponse(new JSONObject().put("success", true), null);
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookException(e.getMessage()));
        }
    }
}
