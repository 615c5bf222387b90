/*
 * Dispatches broadcasts by action: the audio-becoming-noisy system broadcast and custom stop,
 * play, like, dislike and close actions. Each action is forwarded to ServiceInterface,
 * LikesManager or DubstepOnline. Stopping also clears the sleep timer so a pending timed stop
 * cannot fire later.
 */
package ru.ixtelor.dubsteponline.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import ru.ixtelor.dubsteponline.DubstepOnline;
import ru.ixtelor.dubsteponline.dialogs.SleepDialog;
import ru.ixtelor.dubsteponline.service.like.LikesManager;

public class DubstepOnlineReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Sent when the audio output is about to become noisy, for example when headphones are
        // unplugged; "headsetOnDiscPref" defaults to true.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()))
        {
            final boolean audio_route_changed_pref = PreferenceManager.getDefaultSharedPreferences(DubstepOnline.context).getBoolean("headsetOnDiscPref", true);
            if (audio_route_changed_pref)
            {
                ServiceInterface.stop();
                SleepDialog.resetSleepTimer();
            }
        }
        else if ("modi.dubsteponline.STOP".equals(intent.getAction()))
        {
            // Stop and reset happen only while playing, so a stop sent while idle leaves the saved
            // timer alone.
            if (ServiceInterface.isPlaying())
            {
                ServiceInterface.stop();
                SleepDialog.resetSleepTimer();
            }
        }
        else if ("modi.dubsteponline.PLAY".equals(intent.getAction()))
        {
            // Guarded so a play request during playback does not call play again.
            if (!ServiceInterface.isPlaying())
            {
                ServiceInterface.play();
            }
        }
        else if ("modi.dubsteponline.LIKE".equals(intent.getAction()))
        {
            // Like and dislike are ignored unless something is playing.
            if (ServiceInterface.isPlaying())
            {
                LikesManager.performLike();
            }
        }
        else if ("modi.dubsteponline.DISLIKE".equals(intent.getAction()))
        {
            if (ServiceInterface.isPlaying())
            {
                LikesManager.performDislike();
            }
        }
        else if ("modi.dubsteponline.CLOSE".equals(intent.getAction()))
        {
            // Close runs regardless of playback state.
            DubstepOnline.shutDown();
        }
    }
}
