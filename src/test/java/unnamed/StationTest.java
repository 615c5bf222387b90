package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import radio.Station;
import ru.ixtelor.dubsteponline.NoiseApp;

/**
 * Base of the tests that play from the station stand-in: it starts the station, points the app's
 * server setting at it, and stops both afterwards.
 */
public abstract class StationTest {
    protected Station station;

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

    /** Runs the UI thread while real time passes, until the condition holds. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
