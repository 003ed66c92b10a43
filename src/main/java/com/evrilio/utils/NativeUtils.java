/*
 * Runs ad and Google Play Games work that the native game side requests as Handler messages, and
 * reports results back through native callbacks. handleMessage routes each message code either to
 * an AdMob routine, which does nothing unless USE_AD_MOB is set, or to init, which builds the
 * GameHelper. initAdMob creates two interstitials, a main one and an in-house one, preloads both,
 * and reloads each after it closes. Each show request ends in nativeLeaveInterstitial: at once if
 * no ad is ready, otherwise after the ad closes. The activity and context are static, so every
 * instance shares them, and the Games methods other than the null-checked ones expect init to have
 * run first.
 */
package com.evrilio.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.evrilio.plugin.support.GameHelper;
import com.evrilio.s1945ww.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievements;

import java.security.MessageDigest;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.AppEnum;

/**
 * Extends Handler so that posted messages run on the Looper this handler was bound to when it was
 * constructed.
 */
public class NativeUtils extends Handler {
    private static final String TAG = "ANDROID_TAG";
    /**
     * These request codes go to startActivityForResult; the results come back through the activity
     * and are passed on by onActivityResult.
     */
    private static final int REQUEST_ACHIEVEMENTS = 10000;
    private static final int REQUEST_LEADERBOARDS = 10001;
    private static final int REQUEST_LEADERBOARD = 10002;
    /**
     * The context is static and stays null until init runs; it is shared by every instance, and
     * the last call to init sets it.
     */
    private static Context context = null;
    private static AppActivity act = null;
    protected GameHelper mHelper = null;
    protected GameHelper.GameHelperListener mHelperLinster;
    private AdView mAdMiddle = null;
    /**
     * Holds the elapsedRealtime in milliseconds of the last middle-banner reload. Starting at 0
     * means the first hide reloads once the device has been up for more than two minutes.
     */
    private long mAdTime = 0;
	/**
	 * There are two separate ad units, and each has its own listener and reload cycle.
	 */
	private InterstitialAd mInterstitial = null;
	private InterstitialAd mInHouse = null;

    /**
     * Only the activity is stored here; the ads and Games helper are built later, through
     * HANDLER_INIT_AD and HANDLER_INIT_SERVICE.
     */
    public NativeUtils(AppActivity _act) {
        act = _act;
    }

    /**
     * Message codes that match no case are ignored. The service case has no flag check here
     * because init checks USE_GOOGLE_PLAY_GAME_SERVICES itself.
     */
    public void handleMessage(Message message) {
        switch (message.what) {
            case AppEnum.HANDLER_INIT_AD:
                if (ConfigUtils.USE_AD_MOB) {
                    initAdMob();
                }
                break;

            case AppEnum.HANDLER_SHOW_AD:
                if (ConfigUtils.USE_AD_MOB) {
                    showAd();
                }
                break;

            case AppEnum.HANDLER_HIDE_AD:
                if (ConfigUtils.USE_AD_MOB) {
                    hideAd();
                }
                break;

            case AppEnum.HANDLER_LOAD_INTERSTITIAL:
                if (ConfigUtils.USE_AD_MOB) {
                    preloadInterstitialAd();
                }
                break;

            case AppEnum.HANDLER_SHOW_INTERSTITIAL:
                if (ConfigUtils.USE_AD_MOB) {
                    showInterstitialAd();
                }
                break;

            case AppEnum.HANDLER_LOAD_INHOUSE:
                if (ConfigUtils.USE_AD_MOB) {
                    preloadInHouseAd();
                }
                break;

            case AppEnum.HANDLER_SHOW_INHOUSE:
                if (ConfigUtils.USE_AD_MOB) {
                    showInHouseAd();
                }
                break;

            case AppEnum.HANDLER_INIT_SERVICE:
                this.init(act);
                break;
        }
    }
    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, 32
     * characters long. Any exception, including a null argument, makes it return "".
     */
    final String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // The mask stops sign extension: the byte -1 gives "ff" rather than "ffffffff",
                // and the byte 0x0A gives "a", which the loop below pads to "0a".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Each load gets a new request built with no extra settings.
     */
    private AdRequest _getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * This must run before the preload and show methods do anything. Until then, they skip the
     * load or call nativeLeaveInterstitial at once. Calling it again replaces both ad objects.
     */
    private void initAdMob() {

        {
            mInterstitial = new InterstitialAd(act);
            mInterstitial.setAdUnitId(act
                    .getResources()
                    .getString(R.string.AD_UNIT_INTERSTITIAL_ID));
            mInterstitial.setAdListener(new AdListener() {
                public void onAdClosed() {
                    super.onAdClosed();
                    // The next ad is reloaded before the native side hears of the close, so a
                    // later show has a chance of finding an ad ready.
                    preloadInterstitialAd();
                    nativeLeaveInterstitial();
                }

                // A load failure is only logged, and a later show then takes the not-loaded path
                // and calls nativeLeaveInterstitial at once.
                public void onAdFailedToLoad(int errorCode) {
                    Log.d("AdMob", "Load Failed Code : " + errorCode);
                }
            });
            preloadInterstitialAd();
            mInHouse = new InterstitialAd(act);
            mInHouse.setAdUnitId(act.getResources().getString(R.string.AD_UNIT_INHOUSE_INTERSTITIAL_ID));
            mInHouse.setAdListener(new AdListener() {
                public void onAdClosed() {
                    super.onAdClosed();
                    preloadInHouseAd();
                    nativeLeaveInterstitial();
                }

                public void onAdFailedToLoad(int errorCode) {
                    Log.d("AdMob", "Load Failed Code : " + errorCode);
                }
            });
            preloadInHouseAd();
        }

        Log.d(TAG, "Init AdMob Android");
    }

    /**
     * The banner grows from half size to full size about its own centre over 160 ms, speeding up
     * as it goes.
     */
    public void showAd() {
		if(mAdMiddle!=null)
    	{
	        mAdMiddle.setVisibility(View.VISIBLE);
	        float centerX = 0.5f;
	        float centerY = 0.5f;
	        
	        final ScaleAnimation scale =
	            new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, centerX, Animation.RELATIVE_TO_SELF, centerY);
	        final AnimationSet s = new AnimationSet(true);
	        s.addAnimation(scale);
	        s.setInterpolator(new AccelerateInterpolator());
	        s.setDuration(160);
	        mAdMiddle.startAnimation(s);
		}
    }

    public void hideAd() {
		if(mAdMiddle!=null)
    	{
			
			// This limits reloads to one per 120000 ms. For example, with the last load at 100000,
			// a hide at 200000 does not reload, but a hide at 230000 does and sets mAdTime to
			// 230000. The banner is hidden in either case.
			if (SystemClock.elapsedRealtime() - mAdTime > 2 * 60 * 1000){
				mAdTime = SystemClock.elapsedRealtime();
				mAdMiddle.loadAd(_getAdRequest());
			}
			mAdMiddle.setVisibility(View.GONE);
    	}
    }

    /**
     * A new request is skipped while an ad is already loaded, so repeated preload messages are
     * harmless.
     */
    public void preloadInterstitialAd() {
        if (mInterstitial != null) {
            if (mInterstitial.isLoaded() == false) {
                mInterstitial.loadAd(_getAdRequest());
            }
        }
    }

    /**
     * The native side always hears back exactly once per call: at once when no ad is ready,
     * otherwise from the listener's onAdClosed.
     */
    public void showInterstitialAd() {
        if (mInterstitial == null) {
            nativeLeaveInterstitial();
        } else {
            if (mInterstitial.isLoaded() == false) {
                nativeLeaveInterstitial();
            } else {
                mInterstitial.show();
            }
        }
    }

    public void preloadInHouseAd() {
        if (mInHouse != null) {
            if (mInHouse.isLoaded() == false) {
                mInHouse.loadAd(_getAdRequest());
            }
        }
    }

    public void showInHouseAd() {
        if (mInHouse == null) {
            nativeLeaveInterstitial();
        } else {
            if (mInHouse.isLoaded() == false) {
                nativeLeaveInterstitial();
            } else {
                mInHouse.show();
            }
        }
    }

    /**
     * pause, resume and destroy pass the activity lifecycle on to the middle banner when it
     * exists.
     */
    public void pause() {
        if (ConfigUtils.USE_AD_MOB) {
            if (mAdMiddle != null) {
                mAdMiddle.pause();
            }
        }
    }

    public void resume() {
        if (ConfigUtils.USE_AD_MOB) {
            if (mAdMiddle != null) {
                mAdMiddle.resume();
            }
        }
    }

    public void destroy() {
        if (ConfigUtils.USE_AD_MOB) {
            if (mAdMiddle != null) {
                mAdMiddle.destroy();
            }
        }
    }

    /**
     * This is implemented in the native library. It is called when an interstitial closes or when
     * a show finds nothing to display.
     */
    static native void nativeLeaveInterstitial();

    /**
     * Stores the context used by the Games UI methods and displayAlert, then builds and sets up
     * the helper only when Games services are on.
     */
    public void init(Context _context) {
        context = _context;
        if (ConfigUtils.USE_GOOGLE_PLAY_GAME_SERVICES) {
            mHelperLinster = new GameHelper.GameHelperListener() {

                // On failure, the helper is signed out and the native side gets an empty id with
                // the failure flag set.
                public void onSignInFailed() {
                    mHelper.signOut();
                    nativeLeaveSignIn("", true);
                }

                public void onSignInSucceeded() {
                    // A null player id after a successful sign-in is reported to the native side
                    // as a failure.
                    if (mHelper.GetPlayerID() != null) {
                        nativeLeaveSignIn(mHelper.GetPlayerID(), false);
                    } else {
                        nativeLeaveSignIn("", true);
                    }
                }
            };

            // 1 selects the games client
            mHelper = new GameHelper((Activity) context, 1);
            mHelper.setup(mHelperLinster);
        }
    }

    /**
     * Does nothing until init has set both the helper and the context.
     */
    public void onStart() {
        if (ConfigUtils.USE_GOOGLE_PLAY_GAME_SERVICES && mHelper != null
                && context != null) {
            mHelper.onStart((Activity) context);
        }
    }

    public void onStop() {
        if (ConfigUtils.USE_GOOGLE_PLAY_GAME_SERVICES && mHelper != null) {
            mHelper.onStop();
        }
    }

    /**
     * Passes every result, including the sign-in resolution results, to the helper.
     */
    public void onActivityResult(int request, int response, Intent data) {
        if (ConfigUtils.USE_GOOGLE_PLAY_GAME_SERVICES && mHelper != null) {
            mHelper.onActivityResult(request, response, data);
        }
    }

    /**
     * Returns false before init or when Games services are off.
     */
    public boolean getSignedIn() {
        if (ConfigUtils.USE_GOOGLE_PLAY_GAME_SERVICES && mHelper != null) {
            return mHelper.isSignedIn();
        }
        return false;
    }

    /**
     * Any exception here, such as when init has not yet created the helper, gives "".
     */
    public String getPlayerId() {
        String ret = "";
        try {
            if (ConfigUtils.USE_GOOGLE_PLAY_GAME_SERVICES) {
                ret = mHelper.GetPlayerID();
            }
        } catch (Exception e) {
            ret = "";
        }
        return ret;
    }

    /**
     * The first branch starts sign-in whenever the helper is not connecting. The later branches
     * are reached only while it is connecting: they start sign-in again if it is not signed in, or
     * report the current id as a success if it is. Nothing happens while the helper is null.
     */
    public void signInGooglePlay() {
        if (ConfigUtils.USE_GOOGLE_PLAY_GAME_SERVICES) {
            if (mHelper != null && !mHelper.isConnecting()) {
                mHelper.beginUserInitiatedSignIn();
            } else if (mHelper != null && !mHelper.isSignedIn()) {
                mHelper.beginUserInitiatedSignIn();
            } else if (mHelper != null && mHelper.isSignedIn()) {
                nativeLeaveSignIn(mHelper.GetPlayerID(), false);
            }
        }
    }

    /**
     * Unlike getSignedIn, this does not check the helper for null, so init must have run.
     */
    public void signOutGooglePlay() {
        if (ConfigUtils.USE_GOOGLE_PLAY_GAME_SERVICES) {
            mHelper.signOut();
        }
    }

    /**
     * The score is sent without a result callback, so the native side gets no confirmation. The
     * helper must exist.
     */
    public void submitScoreGooglePlay(String IDLeaderboard, int score) {
        if (ConfigUtils.USE_GOOGLE_PLAY_GAME_SERVICES) {
            Games.Leaderboards.submitScore(mHelper.getApiClient(),
                    IDLeaderboard, score);
        }
    }

    /**
     * Reveals the achievement without a result callback; the helper must exist.
     */
    public void revealAchievement(String achievementID) {
        if (ConfigUtils.USE_GOOGLE_PLAY_GAME_SERVICES) {
            Games.Achievements.reveal(mHelper.getApiClient(),
                    achievementID);
        }
    }

    /**
     * Does nothing when the player is not signed in or the id is null or empty.
     */
    public void unlockAchievement(final String achievementID) {
        if (ConfigUtils.USE_GOOGLE_PLAY_GAME_SERVICES) {
            // The native side hears back when the unlock succeeds (STATUS_OK) or the
            // status code equals STATUS_ACHIEVEMENT_UNLOCKED. Every other status is silent.
            if (mHelper.isSignedIn() && achievementID != null
                    && !achievementID.equals("")) {
                // Unlock the Achievement
                PendingResult<Achievements.UpdateAchievementResult> p = Games.Achievements
                        .unlockImmediate(mHelper.getApiClient(),
                                achievementID);
                p.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {

                    @Override
                    public void onResult(Achievements.UpdateAchievementResult result) {
                        if (result.getStatus().isSuccess() || result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED) {
                            nativeUnlockedAchievement(achievementID);
                        }
                    }
                });
            }
        }

    }

    /**
     * Adds count steps without a result callback, so no native callback follows.
     */
    public void incrementAchievement(String achievementID, int count) {
        if (ConfigUtils.USE_GOOGLE_PLAY_GAME_SERVICES) {
            Games.Achievements.increment(mHelper.getApiClient(),
                    achievementID, count);
        }
    }

    /**
     * Opens the achievements screen, with the static context cast to Activity as the launcher;
     * init must have set it.
     */
    public void showAchievements() {
        if (ConfigUtils.USE_GOOGLE_PLAY_GAME_SERVICES) {
            ((Activity) context).startActivityForResult(
                    Games.Achievements.getAchievementsIntent(mHelper
                            .getApiClient()), REQUEST_ACHIEVEMENTS);
        }
    }

    /**
     * Opens the screen listing all leaderboards; it needs init the same way showAchievements does.
     */
    public void showLeaderboards() {
        if (ConfigUtils.USE_GOOGLE_PLAY_GAME_SERVICES) {
            ((Activity) context).startActivityForResult(
                    Games.Leaderboards.getAllLeaderboardsIntent(mHelper
                            .getApiClient()), REQUEST_LEADERBOARDS);
        }
    }

    /**
     * Opens a single leaderboard chosen by its id; init must have run.
     */
    public void showLeaderboard(final String LeaderboardID) {
        if (ConfigUtils.USE_GOOGLE_PLAY_GAME_SERVICES) {
            ((Activity) context).startActivityForResult(
                    Games.Leaderboards.getLeaderboardIntent(
                            mHelper.getApiClient(), LeaderboardID),
                    REQUEST_LEADERBOARD);
        }
    }

    public void afterSignIn(String stringKey, int intKey, int value) {
    }

    /**
     * Builds the dialog from the static context, which init must have set, with a single OK button
     * that just closes it.
     */
    public static void displayAlert(String message) {
        AlertDialog.Builder alert_box = new AlertDialog.Builder(
                NativeUtils.context);
        alert_box.setMessage(message);
        alert_box.setNeutralButton(
                NativeUtils.context.getResources().getString(android.R.string.ok), null);
        alert_box.create().show();
    }

    /**
     * playerId is "" whenever isFailed is true.
     */
    static native void nativeLeaveSignIn(String playerId,
                                         boolean isFailed);

    /**
     * Called only from the unlock result callback, once the unlock succeeds or the achievement is
     * already unlocked.
     */
    public static native void nativeUnlockedAchievement(String achievementID);
}
