/*
 * Receives media-button broadcasts and toggles the stream when a play/pause or headset-hook key is
 * pressed.
 */
package ru.ixtelor.dubsteponline.tools;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RemoteControlClient;
import android.view.KeyEvent;

import ru.ixtelor.dubsteponline.DubstepOnline;
import ru.ixtelor.dubsteponline.dialogs.SleepDialog;
import ru.ixtelor.dubsteponline.service.ServiceInterface;

public class RemoteControlEventReceiver extends BroadcastReceiver
{
	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
	    if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction))
	    { 
	        return;
	    }
	    KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
	    int keycode = event.getKeyCode();
	    int action = event.getAction();
	    // Only the key-down event is handled, so one press toggles once instead of twice on down
	    // and up; other keys are ignored.
	    if (action == KeyEvent.ACTION_DOWN) if (keycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
	    		|| keycode == KeyEvent.KEYCODE_HEADSETHOOK)
	    {
		    if (ServiceInterface.isPlaying())
		    {
		    	// Stopping also resets the sleep timer. Starting reports PLAYING through
		    	// DubstepOnline.myRemoteControlClient, which must already be set or this line
		    	// throws NullPointerException.
		    	ServiceInterface.stop();
		    	SleepDialog.resetSleepTimer();
		    }
		    else 
		    {
		    	ServiceInterface.play();
		    	DubstepOnline.myRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
		    }
	    }
	}
}
