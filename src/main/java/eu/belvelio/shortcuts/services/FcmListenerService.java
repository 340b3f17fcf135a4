/*
 * Receives push messages and turns each data payload into one system notification, raising the
 * shared unread counter and the launcher badge. Tapping the notification opens MainActivity with
 * the message's URL; swiping it away fires DismissReceiver. generateNotification has to assign the
 * static sharedPref before setBadge reads it. Every message is posted under the same id, so a new
 * one replaces the notification already shown.
 */
package eu.belvelio.shortcuts.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;

import eu.belvelio.shortcuts.App;
import eu.belvelio.shortcuts.MainActivity;
import eu.belvelio.shortcuts.R;
import eu.belvelio.shortcuts.receivers.DismissReceiver;

import java.io.IOException;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

public class FcmListenerService extends FirebaseMessagingService {

    /**
     * Because this id never changes, only one notification is visible at a time, while the badge
     * still grows by one per message.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * Assigned at the start of generateNotification; setBadge relies on that having happened.
     */
    static SharedPreferences sharedPref;

    @Override
    public void onMessageReceived(RemoteMessage message) {

        // String keys and values taken from the message's data payload.
        Map data = message.getData();

        generateNotification(getApplicationContext(), data);
        // A message without "msg" logs "null" here; generateNotification has already dropped it.
        Log.i(App.TAG, "Received:" + data.get("msg"));
    }

    /**
     * The push host hands each new token here; App.onCreate loads it on the next start.
     */
    @Override
    public void onNewToken(String token) {
        App.setGcmToken(this, token);
    }

    /**
     * Issues a notification to inform the user that server has sent a message.
     */
    private static void generateNotification(Context context, Map data) {

        sharedPref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        try {
            // "id" is optional and defaults to 0; a non-numeric value throws
            // NumberFormatException, which is caught at the end, and no notification is shown.
            int id = 0;
            if (data.get("id") != null) {
                id = Integer.parseInt(data.get("id").toString());
            }
            // Every key from "title" through "URL" must be present, or toString throws and the
            // message is dropped silently by the catch below; the flags are true only for "true"
            // in any letter case.
            String title = data.get("title").toString();
            String message = data.get("msg").toString();
            Boolean hasURL = Boolean.parseBoolean(data.get("hasURL").toString());
            Boolean hasPicture = Boolean.parseBoolean(data.get("hasPicture").toString());
            Boolean hasLogo = Boolean.parseBoolean(data.get("hasLogo").toString());
            Boolean hasSound = Boolean.parseBoolean(data.get("hasSound").toString());
            String pictureURL = data.get("pictureURL").toString();
            String logoURL = data.get("logoURL").toString();
            String URL = data.get("URL").toString();

            Intent resultIntent = new Intent(context, MainActivity.class);
            // Without hasURL, MainActivity receives no extras and opens the home page.
            if (hasURL) {
                resultIntent.putExtra("URLtoOpen", URL);
                resultIntent.putExtra("notificationId", String.valueOf(id));
            }
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            Intent iDismiss = new Intent(context, DismissReceiver.class);
            iDismiss.putExtra("notificationId", String.valueOf(id));

            // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent, so each new
            // message overwrites its notificationId extra.
            PendingIntent piDismiss = PendingIntent.getBroadcast(context, 0, iDismiss, PendingIntent.FLAG_UPDATE_CURRENT);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            // The tap intent is shared the same way, so it carries the URL of the latest message.
            PendingIntent pending = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notif = null;

            NotificationCompat.Builder mBuilder = null;

            // The big-picture layout is used only on Jelly Bean or later when hasPicture is true;
            // every other case goes through the compat builder below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (hasPicture) {


                    // Picasso's get() downloads synchronously on this thread, and an IOException
                    // from any image load drops the whole notification.
                    Notification.BigPictureStyle s = new Notification.BigPictureStyle();
                    //icon
                    if (hasLogo)
                        s.bigLargeIcon(Picasso.with(context).load(logoURL).get());
                    //picture
                    s.bigPicture(Picasso.with(context).load(pictureURL).get());
                    s.setSummaryText(message);

                    // With a logo, the image is downloaded a second time for the collapsed large
                    // icon; without one, the launcher icon is used instead.
                    if (hasLogo)
                        notif = new Notification.Builder(context)
                                .setSmallIcon(R.drawable.ic_launcher_kn)
                                .setLargeIcon(Picasso.with(context).load(logoURL).get())
                                .setContentTitle(title)
                                .setContentText(message)
                                .setStyle(s)
                                .setAutoCancel(true)
                                .setContentIntent(pending)
                                .setDeleteIntent(piDismiss)
                                .build();
                    else notif = new Notification.Builder(context)
                            .setSmallIcon(R.drawable.ic_launcher_kn)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_kn))
                            .setContentTitle(title)
                            .setContentText(message)
                            .setStyle(s)
                            .setAutoCancel(true)
                            .setContentIntent(pending)
                            .setDeleteIntent(piDismiss)
                            .build();


                    // The sound is set on the built notification; this path adds no vibration,
                    // unlike the compat path.
                    if (hasSound)
                        notif.sound = defaultSoundUri;

                    mNotificationManager.notify(NOTIFICATION_ID, notif);
                    setBadge(context, notif);

                }
            }
            // This condition is the exact negation of the two checks above, so each message posts
            // through exactly one branch.
            if (!hasPicture || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                mBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_launcher_kn)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setAutoCancel(true)
                        .setDeleteIntent(piDismiss)
                        .setContentText(message);
                mBuilder.setContentIntent(pending);

                if (hasLogo)
                    mBuilder.setLargeIcon(Picasso.with(context).load(logoURL).get());
                else
                    mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_kn));

                if (hasSound) {
                    // With hasSound the default sound and vibration are both used; otherwise the
                    // notification gets no defaults.
                    mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                }

                notif = mBuilder.build();
                mNotificationManager.notify(NOTIFICATION_ID, notif);
                setBadge(context, notif);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one to the stored count and shows the new value, e.g. 2 becomes 3 and the badge reads
     * 3; for that one manufacturer the count is attached to the notification just posted.
     */
    private static void setBadge(Context context, Notification notification) {
        int notifCount = sharedPref.getInt("notifCount", 0);
        sharedPref.edit().putInt("notifCount", notifCount + 1).apply();
        if (Build.MANUFACTURER.toLowerCase().equals("xiaomi")) {
            ShortcutBadger.applyNotification(context, notification, notifCount + 1);
        } else
            ShortcutBadger.applyCount(context, notifCount + 1);
    }
}
