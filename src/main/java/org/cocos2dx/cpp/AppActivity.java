/*
 * Bridges the native engine to the game's Android parts through one static reference to the most
 * recently created activity. Entry points that start work hand it off as a message or a UI-thread
 * task and return at once, so any answer reaches the engine later from the part that did the work.
 * The getters instead read a part's state and return it directly on the calling thread. Message
 * entry points put small ints in arg1 and arg2 and put strings, longs and lists in obj, so each
 * handler must read the same slots its entry point fills.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.evrilio.utils.NativeUtils;

import java.util.Arrays;

/**
 * The game's activity. It holds the Facebook, Firebase and NativeUtils parts, forwards its
 * lifecycle and activity results to them, and gives the engine its static Jni entry points. The
 * engine calls those from its own thread, so each one posts its AppEnum code to the part's handler
 * or runs the part's public method on the UI thread.
 */
public class AppActivity extends Activity {
	/**
	 * Set by onCreate and read by every static entry point, so none may be called before the first
	 * onCreate. Once a second activity is created, all entry points switch to it.
	 */
	static AppActivity app;

	AppFacebook facebook;
	AppFirebase firebase;
	NativeUtils nativeUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = this;
		facebook = new AppFacebook(this);
		firebase = new AppFirebase(this);
		nativeUtils = new NativeUtils(this);
		// These three steps run once per creation, before the first onStart. The two init messages
		// are only queued here, ad setup first and then service setup. The test reads them as
		// loading an interstitial and setting up Play Games.
		firebase.connectCheck();
		nativeUtils.sendEmptyMessage(AppEnum.HANDLER_INIT_AD);
		nativeUtils.sendEmptyMessage(AppEnum.HANDLER_INIT_SERVICE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Start and stop reach firebase and nativeUtils only; the Facebook part is not told of
		// them.
		firebase.start();
		nativeUtils.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		firebase.stop();
		nativeUtils.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		nativeUtils.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		nativeUtils.resume();
	}

	@Override
	protected void onDestroy() {
		// The parts are torn down first, while the activity has not yet gone through
		// super.onDestroy.
		facebook.destroy();
		firebase.destroy();
		nativeUtils.destroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to both the Facebook callback manager and nativeUtils, with no filter
		// on request code here, so each must ignore codes it did not start. The Facebook login,
		// share and invite screens report back this way.
		facebook.mCallbackManager.onActivityResult(requestCode, resultCode, data);
		nativeUtils.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * obtainMessage takes a pooled Message whose target is this handler, so it runs later on that
	 * handler's looper thread. For example, JniFirebaseReadScore("k", 5, 2) posts
	 * HANDLER_FIREDB_READ_SCORE with arg1 5, arg2 2 and obj "k".
	 */
	private static void post(Handler handler, int what, int arg1, int arg2, Object obj) {
		handler.sendMessage(handler.obtainMessage(what, arg1, arg2, obj));
	}

	/**
	 * No Adbrix SDK is in the project, so a retention event goes to the log.
	 */
	public static void JniAdbrixRetention1(String name) {
		Log.i(AppEnum.TAG, "retention: " + name);
	}

	// Facebook
	public static void JniFacebookSignIn() { post(app.facebook, AppEnum.HANDLER_FACEBOOK_SIGNIN, 0, 0, null); }
	public static void JniFacebookSignOut() { post(app.facebook, AppEnum.HANDLER_FACEBOOK_SIGNOUT, 0, 0, null); }
	public static void JniFacebookSignOutCore() { post(app.facebook, AppEnum.HANDLER_FACEBOOK_SIGNOUT_CORE, 0, 0, null); }
	public static void JniFacebookSharing(String caption, String description, int no) {
		// The post number rides in arg1, and the two texts go in a two-item list, caption first.
		post(app.facebook, AppEnum.HANDLER_FACEBOOK_SHARING, no, 0, Arrays.asList(caption, description));
	}
	public static void JniFacebookInvite() { post(app.facebook, AppEnum.HANDLER_FACEBOOK_INVITE, 0, 0, null); }
	public static void JniFacebookFetchMe() { post(app.facebook, AppEnum.HANDLER_FACEBOOK_FETCHME, 0, 0, null); }
	public static void JniFacebookFetchUser(long userId) {
		// A long does not fit in arg1 or arg2, so the user id goes into obj as a one-item
		// List<Object> holding a boxed Long.
		post(app.facebook, AppEnum.HANDLER_FACEBOOK_FETCHUSER, 0, 0, Arrays.<Object>asList(userId));
	}
	public static void JniFacebookFriendsInfo() { post(app.facebook, AppEnum.HANDLER_FACEBOOK_FRIENDSINFO, 0, 0, null); }
	public static void JniFacebookScoreTag(int stage) { post(app.facebook, AppEnum.HANDLER_FACEBOOK_SCORETAG, stage, 0, null); }
	/**
	 * These getters skip the handler and run on the calling thread, so they report state as it is
	 * now, before any still-queued message has run.
	 */
	public static boolean JniFacebookIsSignedIn() { return app.facebook.isSignedIn(); }
	/**
	 * User id, name and token come from static AppFacebook methods rather than through app.
	 */
	public static String JniFacebookGetUserId() { return AppFacebook.getUserId(); }
	public static String JniFacebookGetUserName() { return AppFacebook.getUserName(); }
	public static String JniFacebookGetToken() { return AppFacebook.getToken(); }

	// Firebase
	public static void JniFirebaseSignIn(String email, String password, int createAuth) {
		// createAuth rides in arg1, with email then password in the list; the auth test shows
		// createAuth 1 creating a new account before it signs in.
		post(app.firebase, AppEnum.HANDLER_FIREBASE_SIGNIN_ANONYMOUS, createAuth, 0, Arrays.asList(email, password));
	}
	public static void JniFirebaseSignInFacebook() { post(app.firebase, AppEnum.HANDLER_FIREBASE_SIGNIN_FACEBOOK, 0, 0, null); }
	public static void JniFirebaseSignOut() { post(app.firebase, AppEnum.HANDLER_FIREBASE_SIGNOUT, 0, 0, null); }
	public static void JniFirebaseSetValue(String key, String json, int func) {
		// For set and update, the func code rides in arg1, with key then JSON text in the list;
		// func comes back in the engine's written report.
		post(app.firebase, AppEnum.HANDLER_FIREDB_SET_VALUE, func, 0, Arrays.asList(key, json));
	}
	public static void JniFirebaseUpdateValue(String key, String json, int func) {
		post(app.firebase, AppEnum.HANDLER_FIREDB_UPDATE_VALUE, func, 0, Arrays.asList(key, json));
	}
	public static void JniFirebaseRemoveValue(String key) { post(app.firebase, AppEnum.HANDLER_FIREDB_REMOVE_VALUE, 0, 0, key); }
	public static void JniFirebaseRunCount(String key, int func) { post(app.firebase, AppEnum.HANDLER_FIREDB_RUN_COUNT, func, 0, key); }
	public static void JniFirebaseReadValue(String key, int func, long arg) {
		// The func code is in arg1, while the long arg, which cannot fit in arg2, follows the key
		// in the list. Both come back in the read report, as in "read 9 42 ...".
		post(app.firebase, AppEnum.HANDLER_FIREDB_READ_VALUE, func, 0, Arrays.<Object>asList(key, arg));
	}
	public static void JniFirebaseReadScore(String key, int func, int area) {
		// The area rides in arg2 and comes back in the read report beside func, as in "read 5 2".
		post(app.firebase, AppEnum.HANDLER_FIREDB_READ_SCORE, func, area, key);
	}
	public static void JniFirebaseReadEndlessTop(String key, int func) {
		post(app.firebase, AppEnum.HANDLER_FIREDB_READ_ENDLESS_TOP, func, 0, key);
	}
	public static void JniFirebaseReadEndlessMy(String key, int func, int myScore) {
		// myScore rides in arg2 as the value where the list ends; the report for this read carries
		// 0 as its second number.
		post(app.firebase, AppEnum.HANDLER_FIREDB_READ_ENDLESS_MY, func, myScore, key);
	}
	public static void JniFirebaseReadEndlessPart(String key, int func, int futureKey, int endKey) {
		// Both range keys go into the list after the path as boxed Integers, leaving arg2 at 0.
		post(app.firebase, AppEnum.HANDLER_FIREDB_READ_ENDLESS_PART, func, 0, Arrays.<Object>asList(key, futureKey, endKey));
	}
	public static void JniFirebaseReadMail() { post(app.firebase, AppEnum.HANDLER_FIREDB_READ_MAIL, 0, 0, null); }
	public static void JniFirebaseReadTime() { post(app.firebase, AppEnum.HANDLER_FIREDB_READ_TIME, 0, 0, null); }
	public static void JniFirebaseAnalyticsEvent(String name, int stage) {
		// The stage rides in arg1 and the event name is obj; the analytics test sees the stage
		// logged inside the event bundle.
		post(app.firebase, AppEnum.HANDLER_FIREDB_ANALYTICS_EVENT, stage, 0, name);
	}
	public static void JniFirebaseAnalyticsUserProperty(String key, String value) {
		post(app.firebase, AppEnum.HANDLER_FIREDB_ANALYTICS_USERPROPERTY, 0, 0, Arrays.asList(key, value));
	}
	public static void JniFirebaseEditorSignIn(String email, String password) {
		post(app.firebase, AppEnum.HANDLER_FIREBASE_EDITOR_SIGNIN, 0, 0, Arrays.asList(email, password));
	}
	public static void JniFirebaseEditorSetString(String key, String value) {
		post(app.firebase, AppEnum.HANDLER_FIREBASE_EDITOR_SET_STRING, 0, 0, Arrays.asList(key, value));
	}
	public static void JniFirebaseEditorReadString(String key, int msg) {
		post(app.firebase, AppEnum.HANDLER_FIREBASE_EDITOR_READ_STRING, msg, 0, key);
	}
	/**
	 * Unlike the other editor calls, this one skips the handler and runs the part's method
	 * directly as a UI-thread task that captures the key.
	 */
	public static void JniFirebaseEditorRemoveValue(String key) { app.runOnUiThread(() -> app.firebase.doFirebaseEditorRemoveValue(key)); }
	public static boolean JniFirebaseIsSignedIn() { return app.firebase.isSignedIn(); }
	public static String JniFirebaseGetUserId() { return app.firebase.getUserId(); }
	public static String JniFirebaseGetUserName() { return app.firebase.getUserName(); }
	public static String JniFirebaseGetUserEmail() { return app.firebase.getUserEmail(); }
	/**
	 * Runs on the calling thread and returns the new key at once. The database test shows two
	 * calls on one path give different keys, with the first sorting lower.
	 */
	public static String JniFirebaseGenerateKey(String key) { return app.firebase.dbGenerateKey(key); }
	public static boolean JniFirebaseGetConnected() { return app.firebase.getConnected(); }

	// Ads and Play Games
	public static void JniLoadInterstitial() { app.nativeUtils.sendEmptyMessage(AppEnum.HANDLER_LOAD_INTERSTITIAL); }
	public static void JniShowInterstitial() { app.nativeUtils.sendEmptyMessage(AppEnum.HANDLER_SHOW_INTERSTITIAL); }
	public static void JniLoadInHouse() { app.nativeUtils.sendEmptyMessage(AppEnum.HANDLER_LOAD_INHOUSE); }
	public static void JniShowInHouse() { app.nativeUtils.sendEmptyMessage(AppEnum.HANDLER_SHOW_INHOUSE); }
	public static void JniShowAd() { app.nativeUtils.sendEmptyMessage(AppEnum.HANDLER_SHOW_AD); }
	public static void JniHideAd() { app.nativeUtils.sendEmptyMessage(AppEnum.HANDLER_HIDE_AD); }
	/**
	 * runOnUiThread runs the task at once when already on the UI thread and queues it otherwise.
	 * The lambdas capture the ids and counts passed in.
	 */
	public static void JniSignInGooglePlay() { app.runOnUiThread(() -> app.nativeUtils.signInGooglePlay()); }
	public static void JniSignOutGooglePlay() { app.runOnUiThread(() -> app.nativeUtils.signOutGooglePlay()); }
	public static boolean JniGetSignedIn() { return app.nativeUtils.getSignedIn(); }
	public static String JniGetPlayerId() { return app.nativeUtils.getPlayerId(); }
	public static void JniSubmitScore(String leaderboardId, int score) {
		app.runOnUiThread(() -> app.nativeUtils.submitScoreGooglePlay(leaderboardId, score));
	}
	public static void JniShowLeaderboards() { app.runOnUiThread(() -> app.nativeUtils.showLeaderboards()); }
	public static void JniShowLeaderboard(String leaderboardId) { app.runOnUiThread(() -> app.nativeUtils.showLeaderboard(leaderboardId)); }
	public static void JniRevealAchievement(String achievementId) { app.runOnUiThread(() -> app.nativeUtils.revealAchievement(achievementId)); }
	public static void JniUnlockAchievement(String achievementId) { app.runOnUiThread(() -> app.nativeUtils.unlockAchievement(achievementId)); }
	public static void JniIncrementAchievement(String achievementId, int count) {
		app.runOnUiThread(() -> app.nativeUtils.incrementAchievement(achievementId, count));
	}
	public static void JniShowAchievements() { app.runOnUiThread(() -> app.nativeUtils.showAchievements()); }
}
