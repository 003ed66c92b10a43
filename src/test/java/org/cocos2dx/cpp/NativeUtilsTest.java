/*
 * Runs AppActivity under Robolectric and drives its Jni entry points the way the engine would,
 * checking what reaches the engine afterwards. Natives shadows the native callbacks, so each
 * callback becomes a recorded string, and Natives.take drains those strings after running the main
 * looper. setUp starts a fresh activity before each test, with no Facebook or Firebase sign-in
 * left over. The tests check three kinds of outcome: recorded callbacks, log entries from the ad
 * code, and the request code and extras of screens started for a result.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.TextView;

import com.evrilio.utils.NativeUtils;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Natives.Facebook.class, Natives.Firebase.class, Natives.Utils.class })
public class NativeUtilsTest {
    // Static, so it outlives each test instance and every sign-in in the run uses a new account
    // name.
    private static int players;
    private AppActivity activity;

    @Before
    public void setUp() {
        activity = Natives.start();
    }

    private String signIn() {
        String name = "player" + (++players) + "@example.com";
        // A "com.google" account on the shadow AccountManager lets sign-in finish without a
        // chooser, unlike the test with no account.
        shadowOf(AccountManager.get(activity)).addAccount(new Account(name, "com.google"));
        AppActivity.JniSignInGooglePlay();
        // Drains the sign-in callback so the calling test starts from an empty record; the
        // recorded line itself is not checked here.
        Natives.take();
        return AppActivity.JniGetPlayerId();
    }

    private int shown() {
        // An interstitial counts as shown when it writes a log entry under this tag.
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    @Test
    public void interstitialsShowAndLoadAgain() {
        AppActivity.JniShowInterstitial();
        AppActivity.JniShowInterstitial();
        AppActivity.JniShowInHouse();
        // Each show, interstitial or in-house, reports leaveInterstitial once. The second
        // interstitial show is logged too, so an ad was ready again after the first.
        assertEquals("[leaveInterstitial, leaveInterstitial, leaveInterstitial]", Natives.take().toString());
        assertEquals(3, shown());
    }

    @Test
    public void withNoAdLoadedTheEngineHearsAtOnce() {
        // Replaces the activity from setUp; start clears the recorded calls again.
        activity = Natives.startOffline();
        AppActivity.JniLoadInterstitial();
        AppActivity.JniShowInterstitial();
        AppActivity.JniLoadInHouse();
        AppActivity.JniShowInHouse();
        // Offline, both shows report back to the engine at once and nothing is logged as shown;
        // the first AdMob entry is the load failure.
        assertEquals("[leaveInterstitial, leaveInterstitial]", Natives.take().toString());
        assertEquals(0, shown());
        assertTrue(ShadowLog.getLogsForTag("AdMob").get(0).msg.startsWith("Load Failed Code"));
        // The middle ad is never made: showing and hiding it do nothing.
        AppActivity.JniShowAd();
        AppActivity.JniHideAd();
        assertEquals("[]", Natives.take().toString());
    }

    @Test
    public void signInWithTheDeviceAccountAndOut() {
        String playerId = signIn();
        assertFalse(playerId.isEmpty());
        assertTrue(AppActivity.JniGetSignedIn());
        AppActivity.JniSignInGooglePlay();
        // Signing in while already signed in reports the same player id with failed false.
        assertEquals("[leaveSignIn " + playerId + " false]", Natives.take().toString());
        AppActivity.JniSignOutGooglePlay();
        assertFalse(AppActivity.JniGetSignedIn());
    }

    @Test
    public void signInWithoutAnAccountFailsOnceTheChooserIsCancelled() {
        AppActivity.JniSignInGooglePlay();
        assertEquals("[]", Natives.take().toString());
        // With no device account, sign-in starts an intent-sender chooser and reports nothing
        // until that chooser returns.
        ShadowActivity.IntentSenderRequest chooser = shadowOf(activity).getLastIntentSenderRequest();
        shadowOf(activity).callOnActivityResult(chooser.requestCode, Activity.RESULT_CANCELED, null);
        // The empty player id leaves two spaces: "leaveSignIn", "" and "true" are joined by single
        // spaces.
        assertEquals("[leaveSignIn  true]", Natives.take().toString());
        assertFalse(AppActivity.JniGetSignedIn());
    }

    @Test
    public void leaderboardsKeepTheBestScore() {
        signIn();
        AppActivity.JniSubmitScore("lb_1", 500);
        AppActivity.JniSubmitScore("lb_1", 300);
        AppActivity.JniShowLeaderboard("lb_1");
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // 10002 is the request code for a single leaderboard screen; 10001, below, is for all
        // leaderboards.
        assertEquals(10002, screen.requestCode);
        assertEquals("lb_1", screen.intent.getStringExtra(Leaderboards.EXTRA_LEADERBOARD_ID));
        // 500 then 300 were submitted, and the screen carries 500, the higher score.
        assertEquals(500L, screen.intent.getLongExtra(Leaderboards.EXTRA_SCORE, 0));
        AppActivity.JniShowLeaderboards();
        assertEquals(10001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void achievementsRevealUnlockAndIncrement() {
        signIn();
        AppActivity.JniRevealAchievement("ach_2");
        AppActivity.JniIncrementAchievement("ach_3", 2);
        AppActivity.JniIncrementAchievement("ach_3", 3);
        AppActivity.JniUnlockAchievement("ach_1");
        // Only the unlock reports to the engine; reveal and increment produce no callback.
        assertEquals("[unlocked ach_1]", Natives.take().toString());
        AppActivity.JniShowAchievements();
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10000, screen.requestCode);
        Bundle achievements = screen.intent.getBundleExtra(Achievements.EXTRA_ACHIEVEMENTS);
        assertEquals("unlocked", achievements.getString("ach_1"));
        assertEquals("revealed", achievements.getString("ach_2"));
        // The increments of 2 and 3 add up to the stored "5".
        assertEquals("5", achievements.getString("ach_3"));
    }

    @Test
    public void displayAlertShowsTheMessage() {
        NativeUtils.displayAlert("Saved");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        // Reads the dialog's standard message view to check the text it shows.
        assertEquals("Saved", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }
}
