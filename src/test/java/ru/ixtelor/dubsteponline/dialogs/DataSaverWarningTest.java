/*
 * Tests the warning shown when play is tapped while the system data saver restricts background
 * data. Without the restriction no warning appears. With it, the warning names data saver, and its
 * settings button opens the package's data-saver exemption screen and closes the dialog. When no
 * activity can handle that intent, a message dialog reports it. Ticking don't-show-again and
 * choosing later stores a suppression flag, after which play starts without a warning.
 */
package ru.ixtelor.dubsteponline.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.ixtelor.dubsteponline.NoiseApp;
import ru.ixtelor.dubsteponline.activities.MainActivity;
import unnamed.KeyedStorage;
import unnamed.MainScreen;
import unnamed.NoisePlayer;
import unnamed.R;
import unnamed.StationTest;

@RunWith(RobolectricTestRunner.class)
public class DataSaverWarningTest extends StationTest {
    private MainActivity activity;

    /** Stops, then taps play; the warning shown, or null. */
    private DialogFragment play() {
        // Stops first so the next tap on play/stop starts playback rather than stopping it. Idling
        // lets the stop, and then the tap's dialog transaction, finish.
        NoisePlayer.stop(false, false);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_playstop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(WrongDeviceSettingsDialog.FRAGMENT_TAG);
    }

    private void tap(DialogFragment dialog, int id) {
        dialog.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void warnsWhileDataSaverRestrictsAndDontShowAgainHolds() throws Exception {
        activity = MainScreen.openHelpSeen();
        assertEquals(null, play());

        // From here on, the ConnectivityManager shadow reports the data saver as enabled.
        shadowOf(activity.getSystemService(ConnectivityManager.class))
                .setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
        DialogFragment warning = play();
        assertEquals(activity.getString(R.string.dialog_wrong_settings_state_data_saver),
                ((TextView) warning.getView().findViewById(R.id.label_description)).getText().toString());
        tap(warning, R.id.btn_open_settings);
        Intent settings = shadowOf(NoiseApp.instance).getNextStartedActivity();
        assertEquals(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, settings.getAction());
        // The settings intent targets this app through a package: URI built from its package name.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertFalse(warning.isAdded());

        // no settings screen on the device: a message tells so
        shadowOf(NoiseApp.instance).checkActivities(true);
        tap(play(), R.id.btn_open_settings);
        DialogFragment message = (DialogFragment) activity.getFragmentManager().findFragmentByTag(MessageDialog.DIALOG_TAG);
        assertEquals(activity.getString(R.string.error_activity_not_found),
                ((TextView) message.getView().findViewById(R.id.activity_text)).getText().toString());
        tap(message, R.id.dialog_ok);

        warning = play();
        tap(warning, R.id.check_dontShowAgain);
        tap(warning, R.id.btn_later);
        assertFalse(warning.isAdded());
        // The suppression is expected under this exact KeyedStorage key.
        assertTrue(KeyedStorage.getBoolean("system_setting_warn_suppressed_1"));
        assertEquals(null, play());
        // With the warning suppressed, the tap on play must leave the player started.
        assertFalse(NoisePlayer.isStopped());
    }
}
