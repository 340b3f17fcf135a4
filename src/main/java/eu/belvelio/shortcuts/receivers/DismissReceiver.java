/*
 * Runs when the user swipes away a notification posted by FcmListenerService. It lowers the shared
 * "notifCount" in "settings" by one and shows the new value on the launcher badge. It then logs a
 * dismiss event carrying the notification's id to Analytics.
 */
package eu.belvelio.shortcuts.receivers;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import eu.belvelio.shortcuts.R;

import me.leolin.shortcutbadger.ShortcutBadger;

public class DismissReceiver extends BroadcastReceiver {

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sharedPref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        // Taken as at least 1, so a dismissal after MainActivity reset the counter to 0 stores and
        // sends 0, not -1.
        int notifCount = Math.max(sharedPref.getInt("notifCount", 0), 1);
        // Example: a stored 3 becomes 2 and the badge shows 2; a stored 0 is treated as 1, so 0 is
        // both stored and shown.
        sharedPref.edit().putInt("notifCount", notifCount - 1).apply();
        if (Build.MANUFACTURER.toLowerCase().equals("xiaomi")) {

            // On that manufacturer's devices below Jelly Bean the stored count still drops, but
            // the badge is left as it was.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // The empty notification only carries the badge count to the launcher and is never
                // posted.
                Notification.Builder builder = new Notification.Builder(context)
                        .setContentTitle("")
                        .setContentText("")
                        .setSmallIcon(R.drawable.ic_launcher_kn);
                Notification notification = builder.build();
                ShortcutBadger.applyNotification(context, notification, notifCount - 1);
            }
        } else
            ShortcutBadger.applyCount(context, notifCount - 1);

        Bundle bundle = new Bundle();
        // The sender reuses one PendingIntent with FLAG_UPDATE_CURRENT, so this id belongs to the
        // most recently posted message.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, intent.getStringExtra("notificationId"));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Dismissed a notification");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
}
