// Stand-in for Firebase Messaging's topic calls, which are not served here: no push server is
// told; each call is written through android.util.Log.
package com.google.firebase.messaging;

import android.util.Log;

public final class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Returns nothing and only logs, whereas the real call returns a Task.
     */
    public void subscribeToTopic(String topic) {
        Log.i("FirebaseMessaging", "subscribeToTopic " + topic);
    }

    public void unsubscribeFromTopic(String topic) {
        Log.i("FirebaseMessaging", "unsubscribeFromTopic " + topic);
    }
}
