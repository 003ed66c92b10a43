package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
        Natives.calls.clear();
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        assertNotNull(activity.facebook);
        assertNotNull(activity.firebase);
        assertNotNull(activity.nativeUtils);
        // HANDLER_INIT_SERVICE set up Play Games, and HANDLER_INIT_AD loaded an interstitial.
        assertEquals(Boolean.FALSE, AppActivity.JniGetSignedIn());
        AppActivity.JniShowInterstitial();
        assertEquals("[leaveInterstitial]", Natives.take().toString());
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").size() == 1);
        controller.pause().stop().destroy();
    }

    @Test
    public void retentionEventGoesToTheLog() {
        AppActivity.JniAdbrixRetention1("FacebookLogin");
        assertEquals("retention: FacebookLogin", ShadowLog.getLogsForTag(AppEnum.TAG).get(0).msg);
    }
}
