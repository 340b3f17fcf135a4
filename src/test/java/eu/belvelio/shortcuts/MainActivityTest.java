/*
 * Launches MainActivity and reads what it did from the shadow log: topic calls under the
 * FirebaseMessaging tag and analytics events under FirebaseAnalytics. It also checks the started
 * browser intent and the saved count. The launch helper points the app's geo lookup at a local
 * GeoServer through the "geoURL" setting, then waits for the topic calls.
 */
package eu.belvelio.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import geo.GeoServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Launches MainActivity with "geoURL" on a geo replacement holding {@code countries}, until it subscribes. */
    static MainActivity launch(Map<String, String> countries) throws Exception {
        GeoServer geo = new GeoServer(countries);
        try {
            // commit() stores the value synchronously, before the activity is built.
            FcmListenerServiceTest.settings().edit().putString("geoURL", geo.url()).commit();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Polls at most 500 times with 20 ms sleeps, about 10 s in all, until the last
            // messaging log line starts with "subscribe". "unsubscribe" lines don't match, so the
            // clearing calls don't end the wait. On timeout the activity is returned anyway.
            for (int i = 0; i < 500 && !last(logs("FirebaseMessaging")).startsWith("subscribe"); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return activity;
        } finally {
            geo.stop();
        }
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static String last(List<String> messages) {
        // An empty list gives "", which doesn't start with "subscribe", so the poll keeps waiting
        // until the first log line appears.
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }

    @Test
    public void launchSubscribesTheDetectedCountryAfterClearingEveryCountryTopic() throws Exception {
        launch(Collections.singletonMap("127.0.0.1", "hr"));

        List<String> topics = logs("FirebaseMessaging");
        assertEquals("subscribeToTopic " + BuildConfig.TOPIC + "_hr", last(topics));
        // Every call before the final subscribe must be an unsubscribe, and they must include the
        // hr topic itself.
        List<String> before = topics.subList(0, topics.size() - 1);
        assertTrue(before.contains("unsubscribeFromTopic " + BuildConfig.TOPIC + "_hr"));
        for (String call : before) {
            assertTrue(call, call.startsWith("unsubscribeFromTopic "));
        }
    }

    @Test
    public void failedLookupSubscribesTheEnglishTopic() throws Exception {
        // An empty table makes GeoServer answer 404, and the app must then fall back to the _en
        // topic.
        launch(Collections.<String, String>emptyMap());

        assertEquals("subscribeToTopic " + BuildConfig.TOPIC + "_en", last(logs("FirebaseMessaging")));
    }

    @Test
    public void resumeResetsTheCountAndOpensTheSite() {
        // Starting from 3, resume must reset the count to 0 and, with no tapped notification, log
        // no analytics event.
        FcmListenerServiceTest.settings().edit().putInt("notifCount", 3).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(0, FcmListenerServiceTest.notifCount());
        assertEquals(BuildConfig.HOSTNAME, shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(logs("FirebaseAnalytics").isEmpty());
        // Closed once the browser is opened, so back from the browser doesn't land here and reopen it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumeFromATappedNotificationOpensItsUrlAndLogsItsId() throws Throwable {
        FcmListenerServiceTest.receive(FcmListenerServiceTest.textMessage());
        Intent tap = FcmListenerServiceTest.tapped(FcmListenerServiceTest.posted().get(0));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();

        assertEquals(0, FcmListenerServiceTest.notifCount());
        assertEquals(FcmListenerServiceTest.URL, shadowOf(activity).getNextStartedActivity().getDataString());
        String event = last(logs("FirebaseAnalytics"));
        assertTrue(event, event.contains("item_id=7") && event.contains("item_name=Opened a notification"));
    }

    @Test
    public void xiaomiResumeResetsTheCount() throws Throwable {
        FcmListenerServiceTest.receive(FcmListenerServiceTest.textMessage());
        // The manufacturer is set after the message raised the count to 1, and the launch must
        // still bring it back to 0.
        ShadowBuild.setManufacturer("Xiaomi");

        Robolectric.buildActivity(MainActivity.class).setup();

        assertEquals(0, FcmListenerServiceTest.notifCount());
    }
}
