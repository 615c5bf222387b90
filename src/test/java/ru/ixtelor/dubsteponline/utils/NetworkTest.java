/*
 * Checks that connectivity coming back makes a waiting reconnection retry at once rather than wait
 * out its delay. Playback starts against the station from StationTest, and the station is stopped
 * until Reconnector runs. The station then comes back, and a disconnected and a connected
 * broadcast pass through Robolectric's shadowed ConnectivityManager. Because the local waitFor
 * only runs tasks already due, playback can return only through that connectivity path.
 */
package ru.ixtelor.dubsteponline.utils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import ru.ixtelor.dubsteponline.NoiseApp;
import unnamed.NoisePlayer;
import unnamed.Reconnector;
import unnamed.StationTest;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest extends StationTest {
    private final Application app = NoiseApp.instance;

    /** Robolectric's clock stays, so the reconnection's own delay never ends here. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Bound of 15 s of real time; the assert fails the test once it is past and the condition
        // is still false.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private void connectivity(boolean connected) {
        // Sets the active network to a Wi-Fi NetworkInfo whose detailed state and connected flag
        // both follow the argument. It then broadcasts CONNECTIVITY_ACTION and idles the main
        // looper, so the app's receiver has run before this returns.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectivityBackRetriesAWaitingReconnectionAtOnce() throws Exception {
        NoisePlayer.start();
        waitFor(NoisePlayer::isPlaying);

        station.stop();
        waitFor(Reconnector::isRunning);
        station.start();
        // The disconnect comes first so the connect after it is a change back to connected; the
        // station is already up, so an immediate retry can succeed.
        connectivity(false);
        connectivity(true);
        waitFor(NoisePlayer::isPlaying);
    }
}
