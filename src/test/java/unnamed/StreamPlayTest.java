/*
 * Plays from the station until the status text shows the station's current title, then stops and
 * checks the stopped text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.ixtelor.dubsteponline.NoiseApp;

@RunWith(RobolectricTestRunner.class)
public class StreamPlayTest extends StationTest {
    @Test
    public void playShowsTheStationsTitleAndStopStops() throws Exception {
        NoisePlayer.start();
        waitFor(NoisePlayer::isPlaying, 30000);
        waitFor(() -> StatusDisplay.getStatusText().equals(station.nowPlaying()), 10000);

        // stopAsync returns before the player is stopped, hence the wait.
        NoisePlayer.stopAsync();
        waitFor(NoisePlayer::isStopped, 30000);
        assertEquals(NoiseApp.instance.getString(R.string.player_state_stopped), StatusDisplay.getStatusText());
    }
}
