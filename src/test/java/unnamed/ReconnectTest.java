package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.ixtelor.dubsteponline.NoiseApp;

@RunWith(RobolectricTestRunner.class)
public class ReconnectTest extends StationTest {
    @Test
    public void aBrokenStreamPlaysAgainWhenTheStationIsBack() throws Exception {
        NoisePlayer.start();
        waitFor(NoisePlayer::isPlaying, 30000);

        // The stream breaks: the player waits, showing it, and retries until the station is back.
        station.stop();
        waitFor(Reconnector::isRunning, 10000);
        assertEquals(NoisePlayer.PlayerState.CONNECTING, NoisePlayer.getDisplayState());
        assertEquals(NoiseApp.instance.getString(R.string.reconnection_waiting_for_reconnect), StatusDisplay.getStatusText());
        // Attempts while the station is down fail and the waiting goes on.
        long end = System.currentTimeMillis() + 2 * Reconnector.RETRY_DELAY_MS + 1000;
        waitFor(() -> System.currentTimeMillis() > end, 20000);
        assertEquals(true, Reconnector.isRunning());
        assertEquals(NoisePlayer.PlayerState.CONNECTING, NoisePlayer.getDisplayState());

        station.start();
        waitFor(NoisePlayer::isPlaying, 30000);
        assertEquals(false, Reconnector.isRunning());
    }
}
