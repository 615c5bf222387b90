/*
 * Drives the settings screen: toggles the headset-pause check and picks the sixth buffer option in
 * the variants dialog, checking the stored preferences and the row's text. It then plays from the
 * station to see the buffer size reach the player. Noisy-audio broadcasts check that unplugging
 * stops playback only while the headset option is on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.ixtelor.dubsteponline.NoiseApp;
import ru.ixtelor.dubsteponline.activities.SettingsActivity;
import ru.ixtelor.dubsteponline.data.settings.SettingsVariantsDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends StationTest {
    /**
     * Idling after the click lets posted work, such as the dialog appearing, run before the next
     * check.
     */
    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void unplug() {
        // ACTION_AUDIO_BECOMING_NOISY is what the system sends on unplugging headphones; idling
        // delivers it to the receivers.
        NoiseApp.instance.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void checksToggleAndTheBufferSizePickedIsWhatThePlayerGets() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ViewGroup rows = activity.findViewById(R.id.settings_list);
        // playback: autoplay, headset; network: buffer size; graphics: shaders
        assertEquals(7, rows.getChildCount());
        // Section headers count as rows (header, autoplay, headset, header, buffer, header,
        // shaders), so child 2 is the headset check and child 4 the buffer size.
        View headset = rows.getChildAt(2), buffer = rows.getChildAt(4);
        TextView bufferDesc = buffer.findViewById(R.id.settings_item_desc);
        assertEquals("Normal", bufferDesc.getText().toString());

        click(headset);
        // The click turns the option off, so it starts on.
        assertFalse(Preferences.getBoolean(Preferences.PAUSE_HEADSET_DETACH));
        click(buffer);
        View dialog = activity.getFragmentManager().findFragmentByTag(SettingsVariantsDialog.DIALOG_TAG).getView();
        click(((ViewGroup) dialog.findViewById(R.id.dialog_items_container)).getChildAt(5));
        assertEquals("16000", Preferences.get(Preferences.BUFFER_SIZE));
        assertEquals("I need more", bufferDesc.getText().toString());

        // 4 s of sound buffered: a 2 s buffer would play, the 16 s one still fills
        NoisePlayer.start();
        // 25% of the 16 s buffer is the 4 s of the comment above, so the player must still be
        // BUFFERING.
        waitFor(() -> NoisePlayer.getBufferPercent() >= 25, 20000);
        assertEquals(NoisePlayer.PlayerState.BUFFERING, NoisePlayer.getState());

        unplug();
        // With the option off, unplugging leaves the player going.
        assertFalse(NoisePlayer.isStopped());
        click(headset);
        assertTrue(Preferences.getBoolean(Preferences.PAUSE_HEADSET_DETACH));
        unplug();
        waitFor(NoisePlayer::isStopped, 5000);
    }
}
