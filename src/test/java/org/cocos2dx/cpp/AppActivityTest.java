/*
 * Starts the whole activity under Robolectric with the Natives shadows in place. It checks what
 * creation sets going, plus the log-only retention entry point.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Natives.Facebook.class, Natives.Firebase.class, Natives.Utils.class })
public class AppActivityTest {
    @Test
    public void startCreatesThePartsAndSetsThemGoing() {
        // The recorded calls are shared between tests, so they are cleared first and take sees
        // only this test's calls.
        Natives.calls.clear();
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        assertNotNull(activity.facebook);
        assertNotNull(activity.firebase);
        assertNotNull(activity.nativeUtils);
        // connectCheck heard from the database, HANDLER_INIT_SERVICE set up Play Games (no player
        // yet, where it would be "" without it) and HANDLER_INIT_AD loaded an interstitial.
        assertTrue(ShadowLog.getLogsForTag("s1945ww").stream().anyMatch(log -> log.msg.equals("mConnected = true")));
        assertNull(AppActivity.JniGetPlayerId());
        AppActivity.JniShowInterstitial();
        // Showing the interstitial reaches the engine as one leaveInterstitial call and writes one
        // InterstitialAd log line.
        assertEquals("[leaveInterstitial]", Natives.take().toString());
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        // Runs the rest of the lifecycle so onPause, onStop and onDestroy each forward to the
        // parts without throwing.
        controller.pause().stop().destroy();
    }

    @Test
    public void retentionEventGoesToTheLog() {
        // get(0) relies on this being the first line under that tag in this test's log.
        AppActivity.JniAdbrixRetention1("FacebookLogin");
        assertEquals("retention: FacebookLogin", ShadowLog.getLogsForTag(AppEnum.TAG).get(0).msg);
    }
}
