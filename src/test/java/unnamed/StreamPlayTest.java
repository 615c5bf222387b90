package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import radio.Station;
import ru.ixtelor.dubsteponline.NoiseApp;

@RunWith(RobolectricTestRunner.class)
public class StreamPlayTest {
    private Station station;

    @Before
    public void startStation() throws Exception {
        station = new Station(0);
        station.start();
        PreferenceManager.getDefaultSharedPreferences(NoiseApp.instance).edit()
                .putString(Preferences.SERVER_BASE_URL, station.getBaseUrl()).commit();
    }

    @After
    public void stopStation() {
        NoisePlayer.stop(false, false);
        station.stop();
    }

    static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playReachesPlayingWithTheStationTitle() throws Exception {
        NoisePlayer.start2();
        waitFor(NoisePlayer::isPlaying, 15000);
        waitFor(() -> StatusDisplay.getStatusText().equals(station.nowPlaying()), 10000);
        NoisePlayer.stopAsync();
        waitFor(NoisePlayer::isStopped, 5000);
        assertEquals(NoiseApp.instance.getString(R.string.player_state_stopped), StatusDisplay.getStatusText());
    }
}
