/*
 * Checks under Robolectric that App.isConnected follows the ConnectivityManager's active network:
 * a Wi-Fi network that is still connecting counts as connected, and no active network counts as
 * not connected.
 */
package eu.belvelio.shortcuts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void isConnectedFollowsTheActiveNetwork() {
        App app = (App) RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The arguments are detailed state, type, subtype, availability flag and state. Only the
        // availability flag is true, and the state is CONNECTING rather than CONNECTED.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertTrue(app.isConnected());

        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(app.isConnected());
    }
}
