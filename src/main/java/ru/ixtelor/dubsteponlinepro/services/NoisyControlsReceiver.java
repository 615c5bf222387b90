/*
 * Routes player-control broadcasts to the audio router, the rating store or the app's pseudo-close
 * handler. Nothing happens until the help sequence has been seen. After that, each broadcast first
 * marks the app as accessed and is then matched against the PlayerService action constants. Like
 * and dislike only take effect while audio is playing.
 */
package ru.ixtelor.dubsteponlinepro.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.ixtelor.dubsteponlinepro.NoiseApp;
import ru.ixtelor.dubsteponlinepro.dialogs.help.FirstWordsHelpDialog;

import unnamed.Logger;

/**
 * Receives the player control actions (play, stop, like, dislike, close)
 */
public class NoisyControlsReceiver extends BroadcastReceiver 
{
    private static final String TAG = "NoisyControlsReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Returning here, before onAccessed, means broadcasts that arrive while the help guide is
        // active are not counted as app access.
        if (!FirstWordsHelpDialog.hasSeenHelpSequence()) {
            Logger.info(TAG, "Help guide is active");
            return;
        }
        // This runs before the action is matched, so even an unrecognised action counts as access.
        NoiseApp.onAccessed();
        if (PlayerService.ACTION_STOP.equals(intent.getAction())) {
            ru.ixtelor.dubsteponlinepro.audio.AudioRouter.stop();
        } else if (PlayerService.ACTION_PLAY.equals(intent.getAction())) {
            ru.ixtelor.dubsteponlinepro.audio.AudioRouter.play();
        } else if (PlayerService.ACTION_LIKE.equals(intent.getAction())) {
            if (ru.ixtelor.dubsteponlinepro.audio.AudioRouter.isPlaying()) {
                ru.ixtelor.dubsteponlinepro.data.TrackRatings.like();
            }
        } else if (PlayerService.ACTION_DISLIKE.equals(intent.getAction())) {
            if (ru.ixtelor.dubsteponlinepro.audio.AudioRouter.isPlaying()) {
                ru.ixtelor.dubsteponlinepro.data.TrackRatings.dislike();
            }
        } else if (PlayerService.ACTION_CLOSE.equals(intent.getAction())) {
            // Close only marks the app as pseudo-closed; playback is not stopped by this branch.
            NoiseApp.onPseudoClosed();
        }
    }

}
