/*
 * Handles the player's own action intents, named by PlayerService's ACTION constants, by starting
 * or stopping playback, rating the current track, or exiting the app. Nothing happens until the
 * first-run help has been seen.
 */
package ru.ixtelor.dubsteponline.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.ixtelor.dubsteponline.NoiseApp;
import ru.ixtelor.dubsteponline.dialogs.help.FirstWordsHelpDialog;

import unnamed.LikesManager;
import unnamed.Log;
import unnamed.NoisePlayer;

public class NoisyControlsReceiver extends BroadcastReceiver {
    public static final String TAG = "NoisyControlsReceiver";

    @Override
    public void onReceive(Context context, final Intent intent) {
        if (!FirstWordsHelpDialog.isHelpSeen()) {
            Log.info(TAG, "Help guide is active");
            return;
        }

        // This runs before the dispatch, so the player calls below act on an app that has been
        // started.
        NoiseApp.ensureStarted();

        if (PlayerService.ACTION_STOP.equals(intent.getAction())) {
            NoisePlayer.stopAsync();
        } else if (PlayerService.ACTION_PLAY.equals(intent.getAction())) {
            NoisePlayer.start();
        } else if (PlayerService.ACTION_LIKE.equals(intent.getAction())) {
            // Like and dislike count only while something plays, so tapping them on a stopped
            // player does nothing.
            if (NoisePlayer.isPlaying())
                LikesManager.like();
        } else if (PlayerService.ACTION_DISLIKE.equals(intent.getAction())) {
            if (NoisePlayer.isPlaying())
                LikesManager.dislike();
        } else if (PlayerService.ACTION_CLOSE.equals(intent.getAction())) {
            NoiseApp.exit();
        }
    }
}
