/*
 * Keeps app-wide state for the push token. On start it loads the token stored under "GCM" in the
 * private "settings" preferences into a static field. setGcmToken writes a new token both there
 * and to the field. isConnected reports whether any network is active.
 */
package eu.belvelio.shortcuts;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class App extends Application {

    public static final String TAG = App.class.getSimpleName();
    public static SharedPreferences sharedPref;

    /**
     * Starts as "" but becomes null once getGcmToken runs and no token has ever been saved.
     */
    private static String gcmToken = "";

    @Override
    public void onCreate() {
        super.onCreate();

        getGcmToken();
    }

    public boolean isConnected(){
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Returns false when no network is active, because getActiveNetworkInfo then gives null.
        return  (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    public static void setGcmToken(Context ctx, final String gcmToken) {

        sharedPref = ctx.getSharedPreferences("settings", Context.MODE_PRIVATE);
        sharedPref.edit().putString("GCM", gcmToken).apply();

        App.gcmToken = gcmToken;
    }

    public String getGcmToken() {

        sharedPref = getSharedPreferences("settings", Context.MODE_PRIVATE);
        gcmToken = sharedPref.getString("GCM", null);
        return gcmToken;
    }
}
