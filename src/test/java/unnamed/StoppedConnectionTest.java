/*
 * Checks that a stopped connection whose request fails after a new one has started leaves the new
 * one alone. The first connector thread is captured, then playback is stopped and restarted so a
 * second request reaches the loopback server. The first request then gets a 503, and the player
 * must still be CONNECTING with no reconnection running.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.ixtelor.dubsteponline.NoiseApp;

@RunWith(RobolectricTestRunner.class)
public class StoppedConnectionTest {
    @After
    public void stopPlayer() {
        NoisePlayer.stop(false, false);
    }

    @Test
    public void aStoppedConnectionFailingLaterLeavesTheNextOneConnecting() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            PreferenceManager.getDefaultSharedPreferences(NoiseApp.instance).edit()
                    .putString(Preferences.SERVER_BASE_URL, "http://127.0.0.1:" + server.getLocalPort()).commit();
            NoisePlayer.start();
            // Idling runs the start work, so the connector thread exists to be read.
            shadowOf(Looper.getMainLooper()).idle();
            Thread first = NoisePlayer.getConnector();
            Socket firstRequest = server.accept();
            NoisePlayer.stop(false, false);
            NoisePlayer.start();
            shadowOf(Looper.getMainLooper()).idle();
            // The second request is accepted but never answered, which keeps the new connection
            // CONNECTING.
            server.accept();

            // The try closes the socket after the 503 status line, ending that response.
            try (firstRequest) {
                firstRequest.getOutputStream().write("HTTP/1.0 503 Service Unavailable\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            }
            // Waits up to 20 s for the first thread to finish handling its failure.
            first.join(20000);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(NoisePlayer.PlayerState.CONNECTING, NoisePlayer.getState());
            assertFalse(Reconnector.isRunning());
        }
    }
}
