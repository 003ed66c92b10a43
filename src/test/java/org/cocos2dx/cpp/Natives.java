/*
 * Replaces the native callbacks of AppFacebook, AppFirebase and NativeUtils with Robolectric
 * shadows, so each callback appends a line to one shared list instead of entering the engine. A
 * test starts the activity with start, calls Jni methods, then calls take. take first runs the
 * pending main-looper tasks, so callbacks that were posted rather than called directly are
 * included, and then hands back the lines and clears them. The list and the Facebook and Firebase
 * sign-in state all live for the whole process, so start resets them before each new activity.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.evrilio.utils.NativeUtils;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's side of the native callbacks: each call is written down as "name arg arg". The
 * tests start AppActivity as Android does and call its Jni entry points as the engine does.
 */
public class Natives {
    /**
     * Static and shared by all tests, so start must clear it or lines from an earlier test would
     * remain.
     */
    static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    static AppActivity start() {
        calls.clear();
        // The stub AccessToken and Profile keep their current values in statics; clearing them
        // stops one test's Facebook login from reaching the next.
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        FirebaseAuth.getInstance().signOut();
        // setup takes the activity through its create, start and resume steps as Android would.
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Starts AppActivity on a device with no network. */
    static AppActivity startOffline() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline; this is set before start so the new
        // activity sees it from creation.
        shadowOf(network).setActiveNetworkInfo(null);
        return start();
    }

    static void idle() {
        // Runs every task waiting on the main looper, which is where the stubs post their async
        // answers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The calls since the last look, which are then forgotten. */
    static List<String> take() {
        idle();
        // Copies before clearing so the returned list keeps its entries.
        List<String> taken = new ArrayList<>(calls);
        calls.clear();
        return taken;
    }

    /** Signs in to Facebook as the user "Pilot id" through the login screen; gives the calls it made. */
    static List<String> facebookSignIn(AppActivity activity, String userId) {
        AppActivity.JniFacebookSignIn();
        idle();
        // The login screen that the stub LoginManager started for a result.
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent account = new Intent().putExtra(LoginManager.EXTRA_USER_ID, userId).putExtra(LoginManager.EXTRA_NAME, "Pilot " + userId);
        // Delivers an OK result to the activity's onActivityResult; the stub login then issues a
        // token and stores the user's node, e.g. userId "7" with name "Pilot 7".
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, account);
        return take();
    }

    private static void call(Object... parts) {
        StringBuilder line = new StringBuilder();
        for (Object part : parts) {
            // Puts a space only between parts: call("signOut") gives "signOut", and
            // call("leaveSignIn", "", true) gives "leaveSignIn  true".
            line.append(line.length() == 0 ? "" : " ").append(part);
        }
        calls.add(line.toString());
    }

    @Implements(AppFacebook.class)
    public static class Facebook {
        @Implementation protected static void nativeFacebookAfterSignIn(String id) { call("signIn", id); }
        @Implementation protected static void nativeFacebookAfterSignOut() { call("signOut"); }
        @Implementation protected static void nativeFacebookAfterSharing() { call("sharing"); }
        @Implementation protected static void nativeFacebookAfterFetchMe(String json) { call("me", json); }
        @Implementation protected static void nativeFacebookAfterFetchUser(String json) { call("user", json); }
        @Implementation protected static void nativeFacebookAfterFriendsInfo(String json) { call("friends", json); }
    }

    @Implements(AppFirebase.class)
    public static class Firebase {
        @Implementation protected static void nativeFirebaseAfterSignIn() { call("signIn"); }
        @Implementation protected static void nativeFirebaseAfterSignError() { call("signError"); }
        @Implementation protected static void nativeFirebaseAfterSignOut() { call("signOut"); }
        /**
         * Records only the email; the password is dropped.
         */
        @Implementation protected static void nativeFirebaseWrongPassword(String email, String password) { call("wrongPassword", email); }
        @Implementation protected static void nativeFirebaseCreateUser() { call("createUser"); }
        @Implementation protected static void nativeFirebaseWriteSuccess(int func) { call("written", func); }
        @Implementation protected static void nativeFirebaseWriteFailed(int func, int code) { call("writeFailed", func, code); }
        /**
         * The recorded order is func, arg, then value, which differs from the parameter order.
         */
        @Implementation protected static void nativeFirebaseReadValue(String value, int func, long arg) { call("read", func, arg, value); }
        @Implementation protected static void nativeFirebaseReadFailed(int func, long code) { call("readFailed", func, code); }
        /**
         * Truncated to a whole number, e.g. 1.9 is recorded as "time 1".
         */
        @Implementation protected static void nativeFirebaseReadTime(double time) { call("time", (long) time); }
        @Implementation protected static void nativeFirebaseEditorSignIn() { call("editorSignIn"); }
        @Implementation protected static void nativeFirebaseEditorReadString(String value, int key) { call("editorRead", key, value); }
        /**
         * The message is not recorded.
         */
        @Implementation protected static void nativeFirebaseEditorFailed(String message) { call("editorFailed"); }
    }

    @Implements(NativeUtils.class)
    public static class Utils {
        @Implementation protected static void nativeLeaveInterstitial() { call("leaveInterstitial"); }
        /**
         * The boolean is appended as "true" or "false".
         */
        @Implementation protected static void nativeLeaveSignIn(String playerId, boolean failed) { call("leaveSignIn", playerId, failed); }
        @Implementation protected static void nativeUnlockedAchievement(String id) { call("unlocked", id); }
    }
}
