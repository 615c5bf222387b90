/*
 * Turns media-button key events into play and stop calls on the audio router. onReceive delegates
 * to the static handleMediaButtonIntent, which can also be called directly with a media-button
 * intent. Events are ignored until the help sequence has been seen. Only key-down presses act:
 * each marks the app as accessed and then toggles, stops or starts playback according to the key
 * code.
 */
package ru.ixtelor.dubsteponlinepro.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import ru.ixtelor.dubsteponlinepro.NoiseApp;
import ru.ixtelor.dubsteponlinepro.dialogs.help.FirstWordsHelpDialog;

import unnamed.Logger;

public class RemoteControlEventReceiver extends BroadcastReceiver
{
    private static final String TAG = "RemoteControlEventReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        handleMediaButtonIntent(intent);
    }

    public static void handleMediaButtonIntent(Intent intent) {
        Logger.info(TAG, "handleMediaButtonIntent: " + intent);

        if (!FirstWordsHelpDialog.hasSeenHelpSequence()) {
            Logger.info(TAG, "Help guide is active");
            return;
        }

        // The intent is expected to carry EXTRA_KEY_EVENT. The event is dereferenced straight
        // away.
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        int keycode = event.getKeyCode();
        int action = event.getAction();
        Logger.info(TAG, "handleMediaButtonIntent: keycode=" + keycode + " action=" + action);

        // Key-up and other actions return here, so a press-and-release pair acts only once.
        if (action == KeyEvent.ACTION_DOWN) {
            NoiseApp.onAccessed();
        } else {
            return;
        }

        switch (keycode) {
            // A headset hook or play/pause press toggles playback, starting it when stopped and
            // stopping it otherwise.
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (ru.ixtelor.dubsteponlinepro.audio.AudioRouter.isStopped()) {
                    ru.ixtelor.dubsteponlinepro.audio.AudioRouter.play();
                } else {
                    ru.ixtelor.dubsteponlinepro.audio.AudioRouter.stop();
                }
                break;
            // Stop and pause only stop playback and do nothing when it is already stopped.
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (!ru.ixtelor.dubsteponlinepro.audio.AudioRouter.isStopped()) {
                    ru.ixtelor.dubsteponlinepro.audio.AudioRouter.stop();
                }
                break;
            // Play only starts playback when it is stopped. Other key codes match no case and have
            // no effect beyond marking access.
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (ru.ixtelor.dubsteponlinepro.audio.AudioRouter.isStopped()) {
                    ru.ixtelor.dubsteponlinepro.audio.AudioRouter.play();
                }
                break;
        }
    }

}
