/*
 * Exercises the sleep timer through the main screen's dialog. A first preset must count down, fade
 * the volume to half, then stop playback and hide the label. A later preset, picked and then
 * cleared with the disabled row, must leave playback running. Robolectric's clock moves through
 * idleFor, so the countdown takes no real time, while waitFor lets real time pass for the player.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.ixtelor.dubsteponline.activities.MainActivity;
import ru.ixtelor.dubsteponline.dialogs.SleepTimerDialog;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest extends StationTest {
    private MainActivity activity;

    /** Opens the timer dialog with the main screen's button and taps its row (0 = disabled). */
    private void pick(int row) {
        // Each step idles the looper so the dialog fragment is shown, and the pick handled, before
        // the next lookup.
        activity.findViewById(R.id.timer_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getFragmentManager().findFragmentByTag(SleepTimerDialog.DIALOG_TAG).getView();
        ViewGroup rows = root.findViewById(R.id.dialog_items_container);
        rows.getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void advance(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    @Test
    public void presetCountsDownFadesAndStopsAndDisabledClearsIt() throws Exception {
        activity = MainScreen.openHelpSeen();
        TextView label = activity.findViewById(R.id.sleep_timer_label);
        assertEquals(View.GONE, label.getVisibility());

        NoisePlayer.start();
        waitFor(NoisePlayer::isPlaying, 15000);
        pick(1);
        assertEquals(0, VolumeController.getActiveTimer());
        assertEquals(View.VISIBLE, label.getVisibility());
        String first = label.getText().toString();
        advance(Duration.ofSeconds(2));
        // Row 1 shows 15:0x at first and 14:5x two seconds of clock later, so it counts down from
        // about fifteen minutes.
        assertTrue(first.matches("15:0\\d") && label.getText().toString().matches("14:5\\d"));

        // the time is up: the fade halves the volume, counting its seconds, then playback stops
        advance(Duration.ofMillis(VolumeController.getRemainingMillis() + 5000));
        // Half volume within 0.1, while the label shows the single-digit seconds left of the fade.
        assertEquals(0.5f, VolumeController.getVolume(), 0.1f);
        assertTrue(label.getText().toString().matches("\\d s"));
        // Six more seconds end the fade; the stop completes on the player's side, hence waitFor.
        advance(Duration.ofSeconds(6));
        waitFor(NoisePlayer::isStopped, 5000);
        assertEquals(View.GONE, label.getVisibility());
        // Once stopped, state is -1 and volume is back to 1, so the next playback starts at full
        // volume.
        assertEquals(-1, VolumeController.getState());
        assertEquals(1f, VolumeController.getVolume(), 0f);

        NoisePlayer.start();
        waitFor(NoisePlayer::isPlaying, 15000);
        pick(5);
        // Row 5 is a two-hour preset, shown in hours and minutes.
        assertEquals("2 h 00 min", label.getText().toString());
        pick(0);
        assertEquals(View.GONE, label.getVisibility());
        // Twenty seconds of clock with the timer cleared must not stop playback.
        advance(Duration.ofSeconds(20));
        assertTrue(!NoisePlayer.isStopped());
    }
}
