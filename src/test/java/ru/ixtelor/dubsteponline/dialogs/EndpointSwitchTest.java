/*
 * Starts playback against the test station and expects the /play mount. It then picks the endpoint
 * with id 256 in AudioEndpointDialog and expects playback to move to /play_256, the current
 * endpoint to change and the finger menu's second item to show the 256 icon. Next it runs a
 * separate Phone process, scripted to pick 32 kbps in the finger menu, restart and play, and
 * expects the station's last mount to be /play_32.
 */
package ru.ixtelor.dubsteponline.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Phone;
import ru.ixtelor.dubsteponline.activities.MainActivity;
import unnamed.AudioEndpoints;
import unnamed.MainScreen;
import unnamed.NoisePlayer;
import unnamed.R;
import unnamed.StationTest;

@RunWith(RobolectricTestRunner.class)
public class EndpointSwitchTest extends StationTest {
    @Test
    public void pickingAnotherBitratePlaysItsMountNowAndAfterARestart() throws Exception {
        MainActivity activity = MainScreen.openHelpSeen();
        activity.findViewById(R.id.btn_playstop).performClick();
        waitFor(NoisePlayer::isPlaying, 30000);
        assertEquals("/play", station.lastMount);

        AudioEndpointDialog.show(activity);
        // The dialog is added through a fragment transaction, so the test waits for it to appear
        // under its tag.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(AudioEndpointDialog.DIALOG_TAG) != null, 1000);
        View root = activity.getFragmentManager().findFragmentByTag(AudioEndpointDialog.DIALOG_TAG).getView();
        ViewGroup rows = root.findViewById(R.id.dialog_items_container);
        // Each row carries its Endpoint as the view tag, and only the row whose id is 256 is
        // clicked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((AudioEndpoints.Endpoint) rows.getChildAt(i).getTag()).getId() == 256) {
                rows.getChildAt(i).performClick();
            }
        }

        // Both must hold at once: the station has seen the new mount and the player is playing
        // again.
        waitFor(() -> "/play_256".equals(station.lastMount) && NoisePlayer.isPlaying(), 30000);
        assertEquals(256, AudioEndpoints.getCurrent().getId());
        // The icon is checked through the shadow drawable, which records the resource it was
        // created from.
        assertEquals(R.drawable.ic_bitrate_256,
                shadowOf(activity.binding.fingerMenu.menuItems[1].icon).getCreatedFromResId());
        NoisePlayer.stop(false, false);

        // the phone picks 32 kbps in the finger menu's stream dialog; its new process plays that
        Process phone = Phone.process("setting show_help_sequence false; setting server_base_url "
                + station.getBaseUrl() + "; start; tap btn_playstop; wait 4000; hold 540 1170 800 840 1170;"
                + " wait 1000; tap 300 1030; wait 3000; restart; tap btn_playstop; wait 3000")
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // The scripted run must exit with code 0, and its output is discarded. The station's last
        // mount then shows what the restarted app played.
        assertEquals(0, phone.waitFor());
        assertEquals("/play_32", station.lastMount);
    }
}
