/*
 * Checks the database entry points against the database, with each test under its own location.
 * Writes report "written" with their func code. Reads report "read" with func, a second number and
 * the JSON or value found. Calls made offline report failures after a delay instead.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Natives.Facebook.class, Natives.Firebase.class, Natives.Utils.class })
public class AppFirebaseDatabaseTest {
    // Counts across tests, so setUp gives test1/, then test2/ and so on.
    private static int runs;
    private AppActivity activity;
    /** A location of this test's own: the database outlives each test. */
    private String at;

    @Before
    public void setUp() {
        activity = Natives.start();
        at = "test" + (++runs) + "/";
    }

    private void set(String key, String json) {
        // The func code 7 comes back in the written report.
        AppActivity.JniFirebaseSetValue(at + key, json, 7);
        assertEquals("[written 7]", Natives.take().toString());
    }

    private String read(String key) {
        // Reads always use func 9 and arg 42, so results look like "read 9 42" followed by the
        // value.
        AppActivity.JniFirebaseReadValue(at + key, 9, 42L);
        return Natives.take().toString();
    }

    @Test
    public void writesSetUpdateAndRemove() {
        set("scores/s1", "{\"a\":{\"sc\":10},\"b\":{\"sc\":30}}");
        // The update key b/sc is a path: it changes only b's sc to 31 and adds c, while a keeps
        // its value.
        AppActivity.JniFirebaseUpdateValue(at + "scores/s1", "{\"b/sc\":31,\"c\":{\"sc\":20}}", 8);
        assertEquals("[written 8]", Natives.take().toString());
        assertEquals("[read 9 42 {\"a\":{\"sc\":10},\"b\":{\"sc\":31},\"c\":{\"sc\":20}}]", read("scores/s1"));
        // A remove reports nothing to the engine, so its effect is checked by reading the node
        // again.
        AppActivity.JniFirebaseRemoveValue(at + "scores/s1/b");
        assertEquals("[read 9 42 {\"a\":{\"sc\":10},\"c\":{\"sc\":20}}]", read("scores/s1"));
        // JSON that does not parse is not written, and nothing is sent.
        AppActivity.JniFirebaseSetValue(at + "scores/s1", "{not json", 7);
        assertEquals("[]", Natives.take().toString());
    }

    @Test
    public void scoreListsOrderBySc() {
        set("scores/s1", "{\"a\":{\"sc\":10},\"b\":{\"sc\":30},\"c\":{\"sc\":20},\"d\":{\"name\":\"none\"}}");
        AppActivity.JniFirebaseReadScore(at + "scores/s1", 5, 2);
        // Children are ordered by sc, with the child that has no sc first, and area 2 comes back
        // as the second number.
        assertEquals("[read 5 2 {\"d\":{\"name\":\"none\"},\"a\":{\"sc\":10},\"c\":{\"sc\":20},\"b\":{\"sc\":30}}]", Natives.take().toString());
        AppActivity.JniFirebaseReadEndlessMy(at + "scores/s1", 6, 20);
        // EndlessMy stops at sc 20, dropping b at 30, and reports 0 as its second number.
        assertEquals("[read 6 0 {\"d\":{\"name\":\"none\"},\"a\":{\"sc\":10},\"c\":{\"sc\":20}}]", Natives.take().toString());

        StringBuilder many = new StringBuilder("{");
        for (int i = 1; i <= 25; i++) {
            many.append(i == 1 ? "" : ",").append("\"p").append(i).append("\":{\"sc\":").append(i).append('}');
        }
        set("scores/s2", many.append('}').toString());
        AppActivity.JniFirebaseReadScore(at + "scores/s2", 5, 2);
        // Of the 25 scores from 1 to 25, the score list keeps the highest 20, p6 to p25, still in
        // rising order.
        String top20 = Natives.take().get(0);
        assertTrue(top20.startsWith("read 5 2 {\"p6\":{\"sc\":6},") && top20.endsWith("\"p25\":{\"sc\":25}}"));
        AppActivity.JniFirebaseReadEndlessTop(at + "scores/s2", 6);
        // EndlessTop starts from the lowest, p1, and keeps all 25 entries.
        String lowest50 = Natives.take().get(0);
        assertTrue(lowest50.startsWith("read 6 0 {\"p1\":{\"sc\":1},\"p2\":{\"sc\":2},") && lowest50.contains("\"p25\""));
    }

    @Test
    public void endAtTakesKeysUpToTheKeyAtTheEndValue() {
        set("ties", "{\"sa\":{\"sc\":20},\"sz\":{\"sc\":20},\"b\":{\"sc\":25}}");
        AppActivity.JniFirebaseReadEndlessMy(at + "ties", 6, 20);
        // sz has the same sc of 20 but is left out along with b at 25, so the end bound stops at a
        // key and not just at the value.
        assertEquals("[read 6 0 {\"sa\":{\"sc\":20}}]", Natives.take().toString());
    }

    @Test
    public void endlessPartTakesAnIntegerKeyRange() {
        StringBuilder endless = new StringBuilder("{");
        for (int i = 1; i <= 12; i++) {
            endless.append(i == 1 ? "" : ",").append('"').append(i).append("\":").append(i * 10);
        }
        set("endless", endless.append(",\"x\":0}").toString());
        AppActivity.JniFirebaseReadEndlessPart(at + "endless", 4, 5, 12);
        // Keys 5 to 12 are compared as numbers and come back in numeric order, 9 before 10; keys 1
        // to 4 and x fall outside the range.
        assertEquals("[read 4 0 {\"5\":50,\"6\":60,\"7\":70,\"8\":80,\"9\":90,\"10\":100,\"11\":110,\"12\":120}]", Natives.take().toString());
    }

    @Test
    public void offlineWritesAndReadsFailAfterFiveSeconds() throws InterruptedException {
        // The activity starts without a connection, so at first none of these calls reports
        // anything.
        activity = Natives.startOffline();
        AppActivity.JniFirebaseUpdateValue(at + "scores", "{\"a\":{\"sc\":1}}", 8);
        AppActivity.JniFirebaseReadValue(at + "scores", 9, 42L);
        AppActivity.JniFirebaseReadScore(at + "scores", 5, 2);
        AppActivity.JniFirebaseReadEndlessTop(at + "scores", 6);
        AppActivity.JniFirebaseReadEndlessMy(at + "scores", 7, 20);
        AppActivity.JniFirebaseReadEndlessPart(at + "scores", 4, 5, 12);
        assertEquals("[]", Natives.take().toString());
        // After a wait longer than five seconds, each call has reported one failure. Read failures
        // carry func and their second number, and the update carries 8 and -25.
        Thread.sleep(6000);
        List<String> failures = Natives.take();
        // Failures arrive in no fixed order, so they are sorted before comparing.
        Collections.sort(failures);
        assertEquals("[readFailed 4 0, readFailed 5 2, readFailed 6 0, readFailed 7 0, readFailed 9 42, writeFailed 8 -25]", failures.toString());
    }

    @Test
    public void runCountAddsOne() {
        set("counter", "{\"cnt\":4,\"name\":\"runs\"}");
        AppActivity.JniFirebaseRunCount(at + "counter", 3);
        // The count adds one to cnt, 4 to 5, keeps the other children and reports the whole node
        // with func 3.
        assertEquals("[read 3 0 {\"cnt\":5,\"name\":\"runs\"}]", Natives.take().toString());
        assertEquals("[read 9 42 5]", read("counter/cnt"));
    }

    @Test
    public void readValueGivesNodesLeavesOrNothing() {
        set("values", "{\"text\":\"hello\",\"number\":7,\"ratio\":0.5,\"flag\":true,\"node\":{\"k\":true}}");
        assertEquals("[read 9 42 hello]", read("values/text"));
        assertEquals("[read 9 42 7]", read("values/number"));
        // A fractional number reads as 0, and a boolean or a missing key reads as empty.
        assertEquals("[read 9 42 0]", read("values/ratio"));
        assertEquals("[read 9 42 ]", read("values/flag"));
        assertEquals("[read 9 42 ]", read("values/missing"));
        assertEquals("[read 9 42 {\"k\":true}]", read("values/node"));

        AppActivity.JniFirebaseReadValue(at + "values/node", 107, 1L);
        // With func 107 the node is read and then gone, as the next read of it shows.
        assertEquals("[read 107 1 {\"k\":true}]", Natives.take().toString());
        assertEquals("[read 9 42 ]", read("values/node"));
    }

    @Test
    public void readMailTakesEachBoxAndRemovesTheOwnOnes() {
        AppActivity.JniFirebaseSignIn("mail" + runs + "@example.com", "secret1", 1);
        Natives.facebookSignIn(activity, "4001");
        // Mail boxes are kept per Firebase user id, per Facebook id, and in one box for everyone.
        String uid = AppActivity.JniFirebaseGetUserId();
        AppActivity.JniFirebaseSetValue("mails/firebase/" + uid, "{\"m1\":{\"gold\":10}}", 1);
        AppActivity.JniFirebaseSetValue("mails/whole", "{\"w1\":{\"gem\":1}}", 1);
        AppActivity.JniFirebaseSetValue("mails/facebook/4001", "{\"f1\":{\"gold\":5}}", 1);
        Natives.take();

        AppActivity.JniFirebaseReadMail();
        // Each box is reported under func 1, with 2 for the user's box, 4 for the shared box and 3
        // for the Facebook box.
        assertEquals("[read 1 2 {\"m1\":{\"gold\":10}}, read 1 4 {\"w1\":{\"gem\":1}}, read 1 3 {\"f1\":{\"gold\":5}}]", Natives.take().toString());
        AppActivity.JniFirebaseReadMail();
        // The second read finds only the shared box, because the user's and the Facebook boxes
        // were removed after being read.
        assertEquals("[read 1 4 {\"w1\":{\"gem\":1}}]", Natives.take().toString());
        // mails/whole lies outside this test's location, so it is removed here to keep later runs
        // from reading it.
        AppActivity.JniFirebaseRemoveValue("mails/whole");
    }

    @Test
    public void readTimeIsTheDeviceClock() {
        long before = ShadowSystem.currentTimeMillis();
        AppActivity.JniFirebaseReadTime();
        long time = Long.parseLong(Natives.take().get(0).substring("time ".length()));
        // The reported time falls between the two device clock readings taken around the call.
        assertTrue(time >= before && time <= ShadowSystem.currentTimeMillis());
        assertTrue(AppActivity.JniFirebaseGetConnected());
    }

    @Test
    public void editorSetsReadsAndRemovesStrings() {
        AppActivity.JniFirebaseEditorSetString(at + "notice/n1", "first");
        AppActivity.JniFirebaseEditorSetString(at + "notice/n2", "second");
        AppActivity.JniFirebaseEditorReadString(at + "notice", 12);
        // With two strings under notice, the editor read reports only n2, with func 12.
        assertEquals("[editorRead 12 {\"n2\":\"second\"}]", Natives.take().toString());
        AppActivity.JniFirebaseEditorRemoveValue(at + "notice");
        AppActivity.JniFirebaseEditorReadString(at + "notice", 12);
        // After the removal, the editor read sends nothing at all.
        assertEquals("[]", Natives.take().toString());
    }

    @Test
    public void generatedKeysAreNewAndInOrder() {
        String first = AppActivity.JniFirebaseGenerateKey(at + "posts");
        String second = AppActivity.JniFirebaseGenerateKey(at + "posts");
        assertNotEquals(first, second);
        assertTrue(first.compareTo(second) < 0);
        // Generating keys writes nothing, so posts still reads as empty.
        assertEquals("[read 9 42 ]", read("posts"));
    }
}
