/*
 * Covers the dismissal path. A text message received through FcmListenerServiceTest's helpers
 * posts one notification and lifts the saved count to 1. Firing its delete intent runs
 * DismissReceiver, which must bring the count back to 0 and log an analytics event carrying the
 * message id. A direct receiver call with the count already at 0 must leave it at 0.
 */
package eu.belvelio.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import eu.belvelio.shortcuts.receivers.DismissReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DismissReceiverTest {

    @Test
    public void dismissingTheMessageBringsTheCountBackAndLogsItsId() throws Throwable {
        FcmListenerServiceTest.receive(FcmListenerServiceTest.textMessage());
        Notification notification = FcmListenerServiceTest.posted().get(0);

        notification.deleteIntent.send();
        // Idling the main looper delivers the broadcast before the asserts run.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, FcmListenerServiceTest.notifCount());
        String event = MainActivityTest.logs("FirebaseAnalytics").get(0);
        assertTrue(event, event.contains("item_id=7") && event.contains("item_name=Dismissed a notification"));
    }

    @Test
    public void dismissingAtZeroLeavesZero() {
        new DismissReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent().putExtra("notificationId", "7"));

        assertEquals(0, FcmListenerServiceTest.notifCount());
    }
}
