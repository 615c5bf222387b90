/*
 * Drives playback through media-button broadcasts to RemoteControlEventReceiver and through the
 * becoming-noisy broadcast, with the help tour marked seen first. Play/pause from stopped must
 * start playback. An unplug with the pause-on-detach setting off must leave it playing, and with
 * the setting on it must stop. Two further presses then play and stop again.
 */
package ru.ixtelor.dubsteponline.services;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.ixtelor.dubsteponline.NoiseApp;
import ru.ixtelor.dubsteponline.dialogs.help.FirstWordsHelpDialog;
import unnamed.NoisePlayer;
import unnamed.Preferences;
import unnamed.StationTest;

@RunWith(RobolectricTestRunner.class)
public class MediaControlsTest extends StationTest {
    private final Application app = NoiseApp.instance;

    /** A press: key down, then key up, to the manifest's receiver. */
    private void press(int code) {
        // A down and an up are sent for each press, as a real key produces.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app, RemoteControlEventReceiver.class)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code)));
    }

    private void unplug(boolean stopSetting) throws Exception {
        // The setting is written with commit, which is synchronous, before the broadcast, so it is
        // in place when the broadcast is handled. The idle and the half-second sleep then give any
        // stop time to happen before the caller checks.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(Preferences.PAUSE_HEADSET_DETACH, stopSetting).commit();
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
    }

    @Test
    public void playPauseTogglesAndUnplugStopsWhenSet() throws Exception {
        FirstWordsHelpDialog.markHelpSeen();

        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        waitFor(NoisePlayer::isPlaying, 20000);
        unplug(false);
        // Half a second after an unplug with the setting off, the player must still be playing.
        assertTrue(NoisePlayer.isPlaying());
        unplug(true);
        waitFor(NoisePlayer::isStopped, 20000);

        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        waitFor(NoisePlayer::isPlaying, 20000);
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        waitFor(NoisePlayer::isStopped, 20000);
    }
}
