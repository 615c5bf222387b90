/*
 * Turns media button key events into player commands. onReceive forwards to the static
 * handleMediaButtonIntent, which other code can also call with a media button intent. Nothing
 * happens until the first-run help has been seen.
 */
package ru.ixtelor.dubsteponline.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import ru.ixtelor.dubsteponline.NoiseApp;
import ru.ixtelor.dubsteponline.dialogs.help.FirstWordsHelpDialog;

import unnamed.Log;
import unnamed.NoisePlayer;

public class RemoteControlEventReceiver extends BroadcastReceiver {
    public static final String TAG = "RemoteControlEventReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        handleMediaButtonIntent(intent);
    }

    public static void handleMediaButtonIntent(Intent intent) {
        Log.info(TAG, "handleMediaButtonIntent: " + intent);

        if (!FirstWordsHelpDialog.isHelpSeen()) {
            Log.info(TAG, "Help guide is active");
            return;
        }

        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        int keycode = keyEvent.getKeyCode();
        final int action = keyEvent.getAction();

        Log.info(TAG, "handleMediaButtonIntent: keycode=" + keycode + " action=" + action );

        // Each press arrives as a down event and then an up event. Acting only on down keeps one
        // press from toggling playback twice.
        if (action != KeyEvent.ACTION_DOWN)
            return;

        NoiseApp.ensureStarted();

        switch (keycode) {
            // Play/pause and the headset hook toggle: a stopped player starts, and any other state
            // stops it.
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
                if (NoisePlayer.isStopped())
                    NoisePlayer.start();
                else
                    NoisePlayer.stopAsync();
                break;
            // Stop and pause only stop a running player, and play only starts a stopped one, so
            // repeating these keys changes nothing.
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (!NoisePlayer.isStopped())
                    NoisePlayer.stopAsync();
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (NoisePlayer.isStopped())
                    NoisePlayer.start();
        }
    }
}
