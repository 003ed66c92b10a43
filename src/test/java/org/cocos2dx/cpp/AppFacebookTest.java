/*
 * Drives the Facebook entry points of AppActivity, then reads what the engine was sent through
 * Natives.take and what was logged under AppEnum.TAG. The entry points only post messages, so the
 * main looper must run before each check, either through answer or through Natives.idle. Login,
 * share and invite screens are answered by hand. Graph requests made here seed and read the same
 * /me paths the entry points use.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Natives.Facebook.class, Natives.Firebase.class, Natives.Utils.class })
public class AppFacebookTest {
    private AppActivity activity;

    @Before
    public void setUp() {
        // Gives a started activity, which the static entry points then reach through
        // AppActivity.app.
        activity = Natives.start();
    }

    /** Answers the screen that the last entry point started. */
    private Intent answer(int resultCode, Intent data) {
        // Runs the posted message first; until then no screen has started, and there is nothing to
        // take.
        Natives.idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The result goes through onActivityResult to the Facebook callback manager, as a real
        // screen's result would.
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        return started.intent;
    }

    private String retention() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(AppEnum.TAG);
        // Gives an empty string when nothing was logged, and otherwise only the newest line, so
        // each check sees the outcome of the last action.
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    /** Tags the stage and gives the score then stored at /me/scores. */
    private int tag(int stage) {
        AppActivity.JniFacebookScoreTag(stage);
        Natives.idle();
        // Reads the stored score back with a blocking Graph request; optInt gives 0 when no score
        // is there.
        return GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "/me/scores", null).executeAndWait().getJSONObject().optInt("score");
    }

    @Test
    public void signInFetchesMeAndKeepsTheSession() throws Exception {
        // The engine gets a single signIn call carrying the user id, and the retention log records
        // FacebookLogin.
        assertEquals("[signIn 1001]", Natives.facebookSignIn(activity, "1001").toString());
        assertEquals("retention: FacebookLogin", retention());
        assertTrue(AppActivity.JniFacebookIsSignedIn());
        assertEquals("1001", AppActivity.JniFacebookGetUserId());
        assertEquals("Pilot 1001", AppActivity.JniFacebookGetUserName());
        assertFalse(AppActivity.JniFacebookGetToken().isEmpty());

        AppActivity.JniFacebookFetchMe();
        // The engine gets "me " followed by the profile JSON, so the prefix is cut off before
        // parsing.
        JSONObject me = new JSONObject(Natives.take().get(0).substring("me ".length()));
        assertEquals("1001", me.getString("id"));
        assertEquals("Pilot 1001", me.getString("name"));

        // A new AppFacebook refreshes the stored token and fetches the profile again.
        Profile.setCurrentProfile(null);
        // The second activity replaces AppActivity.app, so the name getter below reads from its
        // newly built AppFacebook.
        Robolectric.buildActivity(AppActivity.class).setup();
        Natives.idle();
        assertEquals("Pilot 1001", AppActivity.JniFacebookGetUserName());
    }

    @Test
    public void cancelledLoginReportsAFailure() {
        AppActivity.JniFacebookSignIn();
        answer(Activity.RESULT_CANCELED, null);
        // A cancelled login sends the engine nothing; only the retention log records the failure.
        assertEquals("[]", Natives.take().toString());
        assertEquals("retention: FacebookLoginFail", retention());
        assertFalse(AppActivity.JniFacebookIsSignedIn());
    }

    @Test
    public void signOutTellsTheEngineAndSignOutCoreDoesNot() {
        Natives.facebookSignIn(activity, "1001");
        AppActivity.JniFacebookSignOut();
        assertEquals("[signOut]", Natives.take().toString());
        assertFalse(AppActivity.JniFacebookIsSignedIn());
        // After sign-out, the name getter returns an empty string instead of the old name.
        assertEquals("", AppActivity.JniFacebookGetUserName());

        Natives.facebookSignIn(activity, "1001");
        AppActivity.JniFacebookSignOutCore();
        // The core sign-out ends the session just the same but sends the engine nothing.
        assertEquals("[]", Natives.take().toString());
        assertFalse(AppActivity.JniFacebookIsSignedIn());
    }

    @Test
    public void shareShowsTheLinkAndReportsSharing() {
        AppActivity.JniFacebookSharing("caption", "description", 3);
        Intent shown = answer(Activity.RESULT_OK, null);
        // The share screen's intent carries the share page as its link, and answering it with
        // RESULT_OK brings one sharing call.
        assertEquals("http://game.example/share/share.php", shown.getStringExtra(ShareDialog.EXTRA_LINK));
        assertEquals("[sharing]", Natives.take().toString());
    }

    @Test
    public void inviteShowsTheAppLinkAndAPreviewImage() {
        AppActivity.JniFacebookInvite();
        Intent shown = answer(Activity.RESULT_OK, null);
        assertEquals("http://game.example/share/share.php", shown.getStringExtra(AppInviteDialog.EXTRA_APP_LINK));
        // The preview image is one of three numbered pictures, so the pattern accepts facebook1
        // through facebook3.
        assertTrue(shown.getStringExtra(AppInviteDialog.EXTRA_PREVIEW_IMAGE).matches("http://game.example/share/facebook[123].jpg"));
    }

    @Test
    public void fetchesWithoutAnObjectOrAUser() {
        AppActivity.JniFacebookFetchMe();
        // While signed out, FetchMe still answers, with the "me " prefix and an empty body.
        assertEquals("[me ]", Natives.take().toString());
        Natives.facebookSignIn(activity, "1001");
        AppActivity.JniFacebookFetchUser(9999L);
        // Fetching an id the Graph does not know, 9999, sends nothing, while the signed-in user's
        // own id returns that user's JSON.
        assertEquals("[]", Natives.take().toString());
        AppActivity.JniFacebookFetchUser(1001L);
        assertTrue(Natives.take().get(0).startsWith("user {\"id\":\"1001\""));
    }

    @Test
    public void friendsInfoSendsTheWholeResponse() throws Exception {
        Natives.facebookSignIn(activity, "1001");
        AppActivity.JniFacebookFriendsInfo();
        // The whole response goes to the engine with its data wrapper, so having no friends still
        // gives {"data":[]}.
        assertEquals("[friends {\"data\":[]}]", Natives.take().toString());
        JSONObject friends = new JSONObject("{\"data\":[{\"id\":\"2002\",\"name\":\"Wing\"}]}");
        // Seeds the friend list through the Graph so the second call has one friend to report.
        GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(), "/me/friends", friends, null).executeAndWait();
        AppActivity.JniFacebookFriendsInfo();
        assertEquals("[friends " + friends + "]", Natives.take().toString());
    }

    @Test
    public void scoreTagCountsRepeatsOfAStage() throws Exception {
        Natives.facebookSignIn(activity, "1001");
        // The first tag of stage 12 stores 1200, the stage times 100, and a repeat adds one to
        // make 1201. Once 1299 is stored, a further repeat leaves 1299. Tagging stage 11 then
        // stores 1100, replacing the higher score.
        assertEquals(1200, tag(12));
        assertEquals(1201, tag(12));
        JSONObject capped = new JSONObject("{\"score\":1299}");
        GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(), "/me/scores", capped, null).executeAndWait();
        assertEquals(1299, tag(12));
        assertEquals(1100, tag(11));
    }
}
