package eu.belvelio.shortcuts;

import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here (Robolectric runs only under JUnit): launches MainActivity against a geo
 * replacement that places this machine in "hr" and prints what the app did. It asserts nothing, so
 * the plain test run leaves it out; run it with {@code mvn -B test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity activity = MainActivityTest.launch(Collections.singletonMap("127.0.0.1", "hr"));
        for (String call : MainActivityTest.logs("FirebaseMessaging")) {
            System.out.println("FirebaseMessaging: " + call);
        }
        // The next started activity is the browser intent, and its data string is the address
        // opened.
        System.out.println("Browser opened on " + shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
