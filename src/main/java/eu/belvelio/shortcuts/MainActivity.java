/*
 * Launcher screen that never stays on screen. onCreate drops the app's per-country push topics,
 * then subscribes to one topic picked by a country lookup over HTTP. onResume clears the unread
 * counter and the launcher badge, opens either the site's home URL or a URL passed by a tapped
 * notification in a browser, and finishes. The "notifCount" entry in "settings" is shared:
 * FcmListenerService raises it, DismissReceiver lowers it, and this class resets it.
 */
package eu.belvelio.shortcuts;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    static SharedPreferences sharedPref;

    private FirebaseAnalytics mFirebaseAnalytics;

    private static final int REQUEST_READ_PHONE_STATE = 99;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FirebaseMessaging.getInstance().unsubscribeFromTopic(BuildConfig.TOPIC + "_en");

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        sharedPref = getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Clears every listed country topic so that only the one chosen by the response below
        // remains; Firebase queues these calls, and they are not awaited here.
        unsubscribeAll();

        // Instantiate the RequestQueue.
        RequestQueue queue = Volley.newRequestQueue(this);
        // A stored "geoURL" entry in settings takes precedence over the built-in lookup address.
        String url = sharedPref.getString("geoURL", "https://geo.service.example/detect_country.php");

// Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The body must be a JSON object with a "country" string, e.g.
                            // {"country":"hu"} subscribes to TOPIC + "_hu", which is "katonovi_hu"
                            // for this build; a body that is not JSON or lacks the key throws here
                            // and leaves the device on no topic.
                            JSONObject jObject = new JSONObject(response);
                            String country = jObject.getString("country");
                            FirebaseMessaging.getInstance().subscribeToTopic(BuildConfig.TOPIC + "_" + country);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or HTTP error falls back to the English topic instead.
                FirebaseMessaging.getInstance().subscribeToTopic(BuildConfig.TOPIC + "_en");
            }
        });
// Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    @Override
    protected void onResume() {
        // Opening the app counts as reading every notification, so the counter restarts at 0;
        // DismissReceiver keeps later dismissals from pushing it below 0.
        sharedPref.edit().putInt("notifCount", 0).apply();

        // For this one manufacturer the badge count must ride on a notification object, so an
        // empty one carries the 0; every other launcher takes a plain count.
        if (Build.MANUFACTURER.toLowerCase().equals("xiaomi")) {

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
            Notification notification = mBuilder.build();
            ShortcutBadger.applyNotification(MainActivity.this, notification, 0);
        } else
            ShortcutBadger.applyCount(MainActivity.this, 0);

        super.onResume();

        String URL = BuildConfig.HOSTNAME;
        // The extra is present only when the tapped message had hasURL set to true; otherwise the
        // home page opens.
        if (getIntent().hasExtra("URLtoOpen")) {
            URL = getIntent().getStringExtra("URLtoOpen");
            Bundle bundle = new Bundle();
            // The id is the message's "id" as text, or "0" when the message had none.
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getIntent().getStringExtra("notificationId"));
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Opened a notification");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
        // The activity then closes, so back from the browser doesn't return here to open it again.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
        startActivity(browserIntent);
        finish();

    }

    /**
     * The suffixes must match the country values the lookup returns; a country subscribed on an
     * earlier run but missing from this list stays subscribed.
     */
    private void unsubscribeAll() {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(BuildConfig.TOPIC + "_bg");
        FirebaseMessaging.getInstance().unsubscribeFromTopic(BuildConfig.TOPIC + "_cz");
        FirebaseMessaging.getInstance().unsubscribeFromTopic(BuildConfig.TOPIC + "_en");
        FirebaseMessaging.getInstance().unsubscribeFromTopic(BuildConfig.TOPIC + "_gr");
        FirebaseMessaging.getInstance().unsubscribeFromTopic(BuildConfig.TOPIC + "_hr");
        FirebaseMessaging.getInstance().unsubscribeFromTopic(BuildConfig.TOPIC + "_hu");
        FirebaseMessaging.getInstance().unsubscribeFromTopic(BuildConfig.TOPIC + "_ro");
        FirebaseMessaging.getInstance().unsubscribeFromTopic(BuildConfig.TOPIC + "_si");
        FirebaseMessaging.getInstance().unsubscribeFromTopic(BuildConfig.TOPIC + "_sk");
    }
}
