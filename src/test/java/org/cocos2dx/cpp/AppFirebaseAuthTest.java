/*
 * Checks Firebase sign-in through the entry points: email sign-in with and without account
 * creation, and Facebook sign-in, which either links to the email user or switches to the user who
 * already owns that Facebook id. It also checks editor sign-in and analytics logging. Each outcome
 * is read as the ordered list of engine calls from Natives.take.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Natives.Facebook.class, Natives.Firebase.class, Natives.Utils.class })
public class AppFirebaseAuthTest {
    private static int accounts;
    private AppActivity activity;
    private String email;

    @Before
    public void setUp() {
        activity = Natives.start();
        email = "pilot" + (++accounts) + "@example.com";
    }

    // Runs one email sign-in and returns every engine call it caused, in order.
    private String signIn(String email, String password, int createAuth) {
        AppActivity.JniFirebaseSignIn(email, password, createAuth);
        return Natives.take().toString();
    }

    @Test
    public void emailSignInCreatesThenSignsIn() {
        // createAuth 1 on a new email creates the account and then signs in, giving two calls.
        assertEquals("[createUser, signIn]", signIn(email, "secret1", 1));
        assertEquals(email, AppActivity.JniFirebaseGetUserEmail());
        assertTrue(AppActivity.JniFirebaseIsSignedIn());
        // For an email account, the name getter returns the same text as the id getter.
        assertEquals(AppActivity.JniFirebaseGetUserId(), AppActivity.JniFirebaseGetUserName());

        AppActivity.JniFirebaseSignOut();
        assertEquals("[signOut]", Natives.take().toString());
        assertFalse(AppActivity.JniFirebaseIsSignedIn());
        // While signed out, the id and email getters give empty strings.
        assertEquals("", AppActivity.JniFirebaseGetUserId());
        assertEquals("", AppActivity.JniFirebaseGetUserEmail());

        // Since the account already exists, createAuth 1 only signs in.
        assertEquals("[signIn]", signIn(email, "secret1", 1));
        // A wrong password sends wrongPassword with the email, then signError.
        assertEquals("[wrongPassword " + email + ", signError]", signIn(email, "wrong1", 1));
        // createAuth 0 on a taken email reports the account and signs in to it.
        assertEquals("[createUser, signIn]", signIn(email, "secret1", 0));
        // A malformed email is reported the same way as a wrong password.
        assertEquals("[wrongPassword not-an-email, signError]", signIn("not-an-email", "secret1", 1));
    }

    @Test
    public void facebookSignInWhenSignedOutAndWhenAlreadyLinked() {
        Natives.facebookSignIn(activity, "3001");
        AppActivity.JniFirebaseSignInFacebook();
        assertEquals("[signIn]", Natives.take().toString());
        String uid = AppActivity.JniFirebaseGetUserId();
        // A Facebook sign-in with no Firebase user signed in gets a Firebase user of its own.
        assertFalse(uid.isEmpty());

        AppActivity.JniFirebaseSignInFacebook();
        // Repeating the sign-in keeps the same user id.
        assertEquals("[signIn]", Natives.take().toString());
        assertEquals(uid, AppActivity.JniFirebaseGetUserId());
    }

    @Test
    public void facebookSignInLinksTheEmailUser() {
        signIn(email, "secret1", 1);
        String uid = AppActivity.JniFirebaseGetUserId();
        Natives.facebookSignIn(activity, "3002");
        AppActivity.JniFirebaseSignInFacebook();
        assertEquals("[signIn]", Natives.take().toString());
        // When signed in by email first, the Facebook sign-in keeps the email user's id.
        assertEquals(uid, AppActivity.JniFirebaseGetUserId());

        // Signed in again by email, the same Facebook user is already linked.
        AppActivity.JniFirebaseSignOut();
        signIn(email, "secret1", 1);
        AppActivity.JniFirebaseSignInFacebook();
        assertEquals("[signIn]", Natives.take().toString());
        assertEquals(uid, AppActivity.JniFirebaseGetUserId());
    }

    @Test
    public void facebookIdOfAnotherUserSignsInThatUser() {
        Natives.facebookSignIn(activity, "3003");
        AppActivity.JniFirebaseSignInFacebook();
        Natives.take();
        String owner = AppActivity.JniFirebaseGetUserId();
        AppActivity.JniFirebaseSignOut();
        signIn(email, "secret1", 1);
        AppActivity.JniFirebaseSignInFacebook();
        assertEquals("[signIn]", Natives.take().toString());
        // The Facebook id 3003 already belongs to another user, so signing in with it from an
        // email session switches to that owner and drops this test's email.
        assertEquals(owner, AppActivity.JniFirebaseGetUserId());
        assertNotEquals(email, AppActivity.JniFirebaseGetUserEmail());
    }

    @Test
    public void analyticsLogsEventsAndProperties() {
        AppActivity.JniFirebaseAnalyticsEvent("stage_clear", 3);
        AppActivity.JniFirebaseAnalyticsUserProperty("rank", "ace");
        Natives.idle();
        // The stage goes into the event bundle under the key stage, and the log lines follow call
        // order, event first.
        assertEquals("event stage_clear Bundle[{stage=3}]", ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);
        assertEquals("user property rank=ace", ShadowLog.getLogsForTag("FirebaseAnalytics").get(1).msg);
    }

    @Test
    public void editorSignInReplacesTheUserOrFails() {
        signIn(email, "secret1", 1);
        AppActivity.JniFirebaseEditorSignIn(email, "wrong1");
        // A failed editor sign-in reports editorFailed and leaves no user signed in, which ends
        // the earlier email session.
        assertEquals("[editorFailed]", Natives.take().toString());
        assertFalse(AppActivity.JniFirebaseIsSignedIn());
        AppActivity.JniFirebaseEditorSignIn(email, "secret1");
        // With the right password, the editor signs in and a user is signed in again.
        assertEquals("[editorSignIn]", Natives.take().toString());
        assertTrue(AppActivity.JniFirebaseIsSignedIn());
    }
}
