/*
 * Drives FcmListenerService the way the push host does, then checks what it leaves behind:
 * notifications on the shadowed NotificationManager, the intents they carry, and notifCount in the
 * "settings" preferences. Its static helpers are shared with DismissReceiverTest and
 * MainActivityTest, so changing them changes those tests too. Robolectric gives each test a fresh
 * application, so each test starts with no notifications and a count of 0.
 */
package eu.belvelio.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import eu.belvelio.shortcuts.receivers.DismissReceiver;
import eu.belvelio.shortcuts.services.FcmListenerService;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FcmListenerServiceTest {

    /**
     * The link the sample message carries. The tap intent must hand exactly this string to
     * MainActivity as "URLtoOpen".
     */
    static final String URL = "http://www.news-portal.example/story";

    /**
     * Builds a complete text message with id 7 that has a link and sound but no picture or logo,
     * so nothing is downloaded. Each call returns a new map, so a test may edit fields freely.
     */
    static Map<String, String> textMessage() {
        Map<String, String> data = new HashMap<>();
        data.put("id", "7");
        data.put("title", "Title");
        data.put("msg", "Text");
        data.put("hasURL", "true");
        data.put("hasPicture", "false");
        data.put("hasLogo", "false");
        data.put("hasSound", "true");
        data.put("pictureURL", "");
        data.put("logoURL", "");
        data.put("URL", URL);
        return data;
    }

    /** Hands the message to the service off the main thread, as the push host does. */
    static void receive(final Map<String, String> data) throws Throwable {
        final FcmListenerService service = Robolectric.setupService(FcmListenerService.class);
        // A lambda can only capture effectively final locals, so this one-slot array carries a
        // throwable out of the host thread.
        final Throwable[] thrown = new Throwable[1];
        Thread host = new Thread(() -> {
            try {
                service.onMessageReceived(new RemoteMessage(data));
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        host.start();
        // Joining ensures the message is fully handled before anything is read or rethrown.
        host.join();
        if (thrown[0] != null) {
            throw thrown[0];
        }
    }

    static List<Notification> posted() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    /** The app's "settings" preferences. */
    static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    static int notifCount() {
        return settings().getInt("notifCount", 0);
    }

    /** The intent that tapping the notification sends to MainActivity. */
    static Intent tapped(Notification notification) {
        // The content intent may hold a stack of intents, and the last one is the one started on
        // tap. A single intent gives an array of length 1, so index 0 is taken.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        return stack[stack.length - 1];
    }

    @Test
    public void newTokenIsWhatAppReadsBack() {
        Robolectric.setupService(FcmListenerService.class).onNewToken("token-1");

        assertEquals("token-1", ((App) RuntimeEnvironment.getApplication()).getGcmToken());
    }

    @Test
    public void textMessagePostsOneNotificationThatOpensItsUrlAndReportsItsDismissal() throws Throwable {
        receive(textMessage());

        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent open = tapped(notification);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(URL, open.getStringExtra("URLtoOpen"));
        // The delete intent targets DismissReceiver and carries the id as the string "7" from the
        // message. DismissReceiverTest later fires this intent.
        Intent dismiss = shadowOf(notification.deleteIntent).getSavedIntent();
        assertEquals(DismissReceiver.class.getName(), dismiss.getComponent().getClassName());
        assertEquals("7", dismiss.getStringExtra("notificationId"));
        assertEquals(1, notifCount());
    }

    @Test
    public void pictureMessageWithLogoPostsABigPicture() throws Throwable {
        // Real PNG bytes, so the service gets an image it can decode. The relative path needs the
        // tests to run from the module root.
        final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher_kn.png"));
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same bytes, so the picture and the logo download the same image.
        images.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        images.start();
        try {
            String base = "http://127.0.0.1:" + images.getAddress().getPort();
            Map<String, String> data = textMessage();
            data.put("hasPicture", "true");
            data.put("hasLogo", "true");
            data.put("pictureURL", base + "/picture.png");
            data.put("logoURL", base + "/logo.png");
            receive(data);
        } finally {
            // The server is stopped in finally, so the port is freed even when receive rethrows.
            // The delay of 0 stops it at once.
            images.stop(0);
        }

        assertEquals(1, posted().size());
        assertEquals(Notification.BigPictureStyle.class.getName(),
                posted().get(0).extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(1, notifCount());
    }

    @Test
    public void messageWithoutMsgOrWithNonNumericIdPostsNothing() throws Throwable {
        // Neither message may post anything or raise the count. One lacks "msg", and the other has
        // an id that can't be read as a number.
        Map<String, String> noMsg = textMessage();
        noMsg.remove("msg");
        receive(noMsg);
        Map<String, String> badId = textMessage();
        badId.put("id", "seven");
        receive(badId);

        assertTrue(posted().isEmpty());
        assertEquals(0, notifCount());
    }
}
