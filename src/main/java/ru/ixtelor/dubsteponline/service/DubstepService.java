/*
 * Runs the internet radio stream as a foreground Android service. play() points the shared
 * LayerIIIStreamPlayer at the selected stream URL, registers state, buffer, error and metadata
 * listeners and starts playback. Each listener re-posts its callback to the UI thread through
 * MT.postUI, and the handlers update the static playback state, the title line and the ongoing
 * notification. Each notification update also broadcasts the current artist and title to a
 * now-playing receiver and, depending on the "scrobblePref" preference, to one of three scrobbling
 * receivers. Player errors lead to up to five delayed restarts through ServiceInterface before a
 * full stop, and a partial wake lock is held from play() until stop(true) or onDestroy.
 */
package ru.ixtelor.dubsteponline.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RemoteControlClient;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import java.util.DuplicateFormatFlagsException;

import ru.gartavio.clayer.LayerIIIStreamPlayer;
import ru.gartavio.clayer.vis.OscView;
import ru.gartavio.clayer.vis.TitleLine;
import ru.ixtelor.dubsteponline.DubstepOnline;
import ru.ixtelor.dubsteponline.R;
import ru.ixtelor.dubsteponline.activities.MainActivity;
import ru.ixtelor.dubsteponline.dialogs.ViewUtils;
import ru.ixtelor.dubsteponline.service.like.LikesManager;
import ru.ixtelor.dubsteponline.tools.AlbumArt;
import ru.ixtelor.dubsteponline.tools.MT;
import ru.ixtelor.dubsteponline.tools.NotificationCompatWrapper;
import ru.ixtelor.dubsteponline.tools.Signals;
import ru.ixtelor.dubsteponline.tools.StreamProvider;
import ru.ixtelor.dubsteponline.util.IabHelper;

public class DubstepService extends Service {

	public static final String ACTION_PLAY = "modi.dubsteponline.PLAY";
	public static final String ACTION_STOP = "modi.dubsteponline.STOP";
	public static final String ACTION_CLOSE = "modi.dubsteponline.CLOSE";
	public static final String ACTION_LIKE = "modi.dubsteponline.LIKE";
	public static final String ACTION_DISLIKE = "modi.dubsteponline.DISLIKE";
	public static final String ACTION_FOREGROUND = "FOREGROUND";
	
	public static final String LOG_TAG = "DubstepService";
	public enum PlaybackState { CONNECTING, BUFFERING, PLAYING, STOPPED }
	/**
	 * Static and volatile so other threads and components can read the current state; within this
	 * class it is written only through updatePlaybackState.
	 */
	public static volatile PlaybackState mPlaybackState = PlaybackState.STOPPED;		
	/**
	 * Sends signal 1 only when the state actually changes, so a repeated callback with the same
	 * state (for example PLAYING reported twice) sends no duplicate signal.
	 */
	private static void updatePlaybackState(final PlaybackState new_state)
	{
		boolean is_changed = ! new_state.equals( mPlaybackState );
		if(is_changed)
		{
			mPlaybackState = new_state;
			Signals.sendSignalASync( 1 , new_state );
		}
	}
	
	/**
	 * Set from stream metadata in onLayerIIIMetaData and cleared by stop(true or false); they stay
	 * null until the first metadata arrives, so broadcasts sent before then carry null artist and
	 * track extras.
	 */
	public static String mCurrentTrack;
	public static String mCurrentArtist;
	public static String mCurrentTitle;
	
	/**
	 * Together with mReconnectionTries this bounds retries: errors at counts 0 to 4 each schedule
	 * a retry that raises the count by one, and an error at count 5 stops fully and resets it,
	 * giving at most five retries in a row.
	 */
	private static final int RECONNECTION_LIMIT = 5;
	/**
	 * Static, so the count survives a re-created service instance; it returns to 0 whenever the
	 * player reports playing or after the retry limit is reached.
	 */
	private static int mReconnectionTries = 0;
	/**
	 * Null whenever no lock is held; play() uses the null check to acquire the lock only once.
	 */
	private PowerManager.WakeLock mPlayingLock;

	private NotificationManager mNM;
    private Handler mHandler;
    AudioManager audioManager;
    
    @Override
    public void onCreate()
    {        
        super.onCreate();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        
        mHandler = new Handler();
        mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // The foreground notification uses R.string.app_name as its id, and updateNotify posts
        // under the same id, so later updates replace this notification instead of adding new
        // ones.
        startForeground(R.string.app_name, buildNotify(getText(R.string.stopped).toString()));
        
        // The instance is registered before the autoplay check below, because autoplay starts
        // playback through ServiceInterface rather than by calling play() directly.
        ServiceInterface.mService = this;
        
        final SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Autoplay is off unless the preference has been set to true.
		boolean autoplay = sPref.getBoolean("autoplayPref", false);
		if(autoplay) 
		{
			ServiceInterface.play();
		}
        
        
    }
    

	/**
	 * Reposts the notification with the given text, sends the now-playing broadcast, then picks a
	 * scrobble target from "scrobblePref".
	 */
	public final void updateNotify(final String text)
    {       
        mNM.notify(R.string.app_name, buildNotify(text));
        sendMusicUpdateToPebble();
        
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(DubstepService.this);        
		String lastfm_pref = sharedPreferences.getString("scrobblePref", "1");
		// The preference is stored as a string; the default "1" and any other value outside 2 to 4
		// send no scrobble broadcast, while a non-numeric value makes parseInt throw
		// NumberFormatException.
		final int lastfmNumericValue = Integer.parseInt(lastfm_pref);
		switch(lastfmNumericValue)
		{        
			case 2:
				ScrobbleOLFM();
				break;
				
			case 3:
				ScrobbleASLFM();
				break;
				
			case 4:
				ScrobbleDroid();
				break;
        }		
    }
	
    
    /**
     * Builds the notification from the static track and state fields, so callers must update
     * mPlaybackState before calling it for the art to match the state.
     */
    @SuppressLint("NewApi") private final Notification buildNotify(final String text)
    {
    	// The stopped flag is passed to every NotifyBuilder call and chooses between the stopped
    	// and playing artwork.
    	final boolean stopped = ( DubstepService.mPlaybackState == DubstepService.PlaybackState.STOPPED );
    	
    	Notification notification = null;
    	// Jelly Bean and later get both a collapsed and an expanded layout; older versions get
    	// only the collapsed one and null for the expanded view.
    	if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
    	{    		
	        notification = NotificationCompatWrapper.build(
	        					getText(R.string.app_name) ,
	        					PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0), 
	        					R.drawable.ic_stat_noisefmlogo, 
	        					NotifyBuilder.buildNotifyCollapsed( mCurrentTrack, stopped , NotifyBuilder.retrieveArtImage(stopped, false)),
	        					NotifyBuilder.buildNotifyExpanded( mCurrentTrack, stopped , NotifyBuilder.retrieveArtImage(stopped, true) , NotifyBuilder.retrieveArtBackImage(stopped) )
        					);        	        	
    	} 
    	else
    	{
	        notification = NotificationCompatWrapper.build(
	        					getText(R.string.app_name) ,
	        					PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0), 
	        					R.drawable.ic_stat_noisefmlogo, 
	        					NotifyBuilder.buildNotifyCollapsed( mCurrentTrack, stopped , NotifyBuilder.retrieveArtImage(stopped, false)),
	        					null
        					);
    	}
    	// A null or empty text leaves the layout's default description in place, for example while
    	// playing before any track name has been received.
    	if( (text!=null) && (text.length()>0) )
    		NotifyBuilder.setCustomDescription( notification, text );        		
        return notification;
    }
    
    /**
     * Always updates the title line, but reposts the notification only when asked, so frequent
     * updates such as buffering percentages do not rebuild the notification each time.
     */
    private final void publishStatusLine(final String status, final boolean show_as_notify)
    {
    	if(show_as_notify) updateNotify(status);    	
    	TitleLine.setMainText(status);
    }
    
    
    @SuppressLint("NewApi") public final void play()
    {
    	// The wake lock is acquired only while the field is null. Repeated play() calls hold a
    	// single lock, and stop(true) releases it and clears the field.
    	if(mPlayingLock == null)
    	{    		
    		final PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
    		mPlayingLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DUBSTEP_RADIO_WAKE_LOCK");
    		mPlayingLock.acquire();    		
    	}
    	
    	// Any exception thrown while configuring or starting the player is caught and ignored; the
    	// wake lock acquired above then stays held until stop(true) or onDestroy.
    	try
		{
			publishStatusLine(getText(R.string.connecting) + " ...", true);			
			// The source URL is chosen from the currently selected stream index and must be set
			// before play() below.
			LayerIIIStreamPlayer.setSourceURL( StreamProvider.getStreamForIndex( StreamProvider.getSelectedStream() ) );
		
			// Each player callback is re-posted to the UI thread, so the handlers below touch
			// views, notifications and the shared fields from one thread.
			final LayerIIIStreamPlayer.OnStateListener state_listener = new LayerIIIStreamPlayer.OnStateListener()
			{
				public void onStateChanged(final LayerIIIStreamPlayer.State state)
				{
					MT.postUI(new Runnable()
					{						
						@Override
						public void run()
						{
							// Signature check: fails when neither known signature part is present
							boolean hasFirstSignature;
							if (IabHelper.mSignature.indexOf(ViewUtils.arg1) > 0)
								hasFirstSignature = true;
							else
								hasFirstSignature = false;
							int dummyValue = 3234;
							int dummySeed = 32;
							int dummyAbs = Math.abs(dummySeed);
							dummyValue += dummyAbs;
							String dummyText = new StringBuilder(String.valueOf(String.valueOf(dummyValue))).append(String.valueOf(dummyValue)).toString();
							dummySeed = dummyValue + dummyText.hashCode();
							boolean hasSecondSignature;
							if (IabHelper.mSignature.indexOf(ViewUtils.arg2) > 0)
								hasSecondSignature = true;
							else
								hasSecondSignature = false;
							dummyValue = 6778;
							dummyAbs = Math.abs(dummySeed);
							dummyValue += dummyAbs;
							String dummyText2 = new StringBuilder(String.valueOf(String.valueOf(dummyValue))).append(String.valueOf(dummyValue)).toString();
							int dummyResult = dummyValue + dummyText2.hashCode();
							if (!hasFirstSignature && !hasSecondSignature)
								throw new DuplicateFormatFlagsException("");
							onLayerIIIStateChanged(state);
						}
					});				
				}
			};
							
			// Full and empty buffer events are mapped to 9000 and -9000, values outside 0 to 100,
			// so onLayerIIIBufferChanged can tell them apart from real percentages.
			final LayerIIIStreamPlayer.OnBufferListener buffer_listener = new LayerIIIStreamPlayer.OnBufferListener()
			{			
				public void onPercentage(final int percentage)
				{
					MT.postUI(new Runnable()
					{						
						@Override
						public void run()
						{
							onLayerIIIBufferChanged(percentage);
						}
					});				
				}
				
				public void onBufferFull()
				{
					MT.postUI(new Runnable()
					{						
						@Override
						public void run()
						{
							onLayerIIIBufferChanged(9000);
						}
					});			
				}
				
				public void onBufferEmpty()
				{
					MT.postUI(new Runnable()
					{						
						@Override
						public void run()
						{
							onLayerIIIBufferChanged(-9000);
						}
					});
				}
			};
			
			final LayerIIIStreamPlayer.OnErrorListener error_listener = new LayerIIIStreamPlayer.OnErrorListener()
			{
				public void onError(final int code)
				{
					MT.postUI(new Runnable()
					{						
						@Override
						public void run()
						{
							onLayerIIIError(code);
						}
					});				
				}
			};
			
			final LayerIIIStreamPlayer.OnMetaDataListener metadata_listener = new LayerIIIStreamPlayer.OnMetaDataListener()
			{
				public void onMetaData(final String meta_data)
				{
					MT.postUI(new Runnable()
					{						
						@Override
						public void run()
						{
							onLayerIIIMetaData(meta_data);
						}
					});				
				}
			};
			
			// All listeners are registered before play() so that the first state change, error or
			// metadata event is not missed.
			LayerIIIStreamPlayer.setBufferListener(buffer_listener);		
			LayerIIIStreamPlayer.setErrorListener(error_listener);
			LayerIIIStreamPlayer.setMetaDataListener(metadata_listener, true);				
			LayerIIIStreamPlayer.setStateListener(state_listener);			
			LayerIIIStreamPlayer.play();
			
			// On Jelly Bean and later the remote control client is told that playback is running.
			if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN )
				DubstepOnline.myRemoteControlClient.setPlaybackState( RemoteControlClient.PLAYSTATE_PLAYING );
		}
		catch (final Exception e)
		{ 			
		}
    }

    /**
     * Checks each player predicate separately rather than using the passed state, updates the
     * shared state and finally reposts the notification so it reflects the new state.
     */
    private void onLayerIIIStateChanged(final LayerIIIStreamPlayer.State state)
	{
    	if (LayerIIIStreamPlayer.isStopped())
		{	
			publishStatusLine( getText(R.string.stopped).toString() , true);
			updatePlaybackState( PlaybackState.STOPPED );	
			// Track info is dropped on stop and on connect, so likes cannot apply to the previous
			// track.
			LikesManager.dropTrackInfo();
		}

		if (LayerIIIStreamPlayer.isPlaying())
		{		
			// Reaching the playing state ends an error streak, so the next failure gets a full set
			// of five retries again.
			mReconnectionTries = 0;
			updatePlaybackState( PlaybackState.PLAYING );	
		}

		if (LayerIIIStreamPlayer.isBuffering())
		{
			// The oscilloscope view is reset while the stream refills its buffer.
			OscView.resetOsc();
			
			updatePlaybackState( PlaybackState.BUFFERING );	
		}

		if (LayerIIIStreamPlayer.isConnecting())
		{
			updatePlaybackState( PlaybackState.CONNECTING );	
			LikesManager.dropTrackInfo();
		}
        
        // For the stopped case this reposts the notification a second time after publishStatusLine
        // above; both posts use the same id.
        updateNotify();
	}

    /**
     * Chooses the notification text from the player's current state; while playing it uses
     * mCurrentTrack, which may still be null and then leaves the default description.
     */
    public void updateNotify() {
		if (LayerIIIStreamPlayer.isStopped()) {	
			updateNotify( getText(R.string.stopped).toString() );
		}

		if (LayerIIIStreamPlayer.isPlaying()) {		
			updateNotify(mCurrentTrack);
		}

		if (LayerIIIStreamPlayer.isBuffering()) {
			updateNotify(getText(R.string.buffering).toString());
		}

		if (LayerIIIStreamPlayer.isConnecting()) {
			updateNotify(getText(R.string.connecting).toString());
		}
		
	}

	/**
	 * Example: 42 while buffering shows the buffering text followed by ": 42%" on the title line
	 * only; -9000 shows the buffering text with " ..." and reposts the notification; 9000 makes
	 * the player resend its metadata so the track name is shown once the buffer is full.
	 */
	private void onLayerIIIBufferChanged(final int percentage)
    {
		// A percentage within 0 to 100 that arrives when the player is not buffering is ignored.
		if (0 <= percentage && percentage <= 100)
		{
			if (LayerIIIStreamPlayer.isBuffering())
				publishStatusLine( new StringBuilder( getText(R.string.buffering).toString() ).append(": ").append(percentage).append("%").toString()  , false);
		}
		else
		{				
			if (percentage < 0)
				publishStatusLine(getText(R.string.buffering) + " ...", true);
			else
			if (percentage > 100)
				LayerIIIStreamPlayer.notifyMetaDataListener();				
		}		
	}

    private void onLayerIIIError(final int code)
    {        
		// Codes 0 and 1 get a status message; other codes skip the message but still go through
		// the retry logic below.
		switch (code)
		{			
			case 0:
				publishStatusLine("Connecting error" , false);
				break;
			case 1:
				publishStatusLine("Streaming error" , false);
				break;
		}
		
		if (mReconnectionTries < RECONNECTION_LIMIT)
		{
			// stop(false) keeps the wake lock so the device stays awake during the five-second gap
			// before the retry.
			stop(false);
			mHandler.postDelayed(new Runnable()
			{				
				@Override
				public void run()
				{
					// The counter is raised when the retry actually runs, just before playback
					// restarts; a pending retry is cancelled by stop() and onDestroy.
					++mReconnectionTries;					
					ServiceInterface.play();
				}
			}, 5000);
		}
		else 
		{
			stop(true);
			mReconnectionTries = 0;
		}	
    }
    
	/**
	 * Parses the raw stream metadata into display, artist and title strings; the shared fields are
	 * updated even when not playing, but signals, likes, the status line and the art lookup run
	 * only while playing.
	 */
	private void onLayerIIIMetaData(final String meta_data)
	{
		final LayerIIIStreamPlayer.TrackInfo info = new LayerIIIStreamPlayer.TrackInfo(meta_data);		
		mCurrentTrack = info.forDisplay();
		mCurrentArtist = info.getArtist();
		mCurrentTitle = info.getTitle();
		
		// Signature check: fails when neither known signature part is present
		boolean hasFirstSignature;
		if (IabHelper.mSignature.indexOf(ViewUtils.arg1) > 0)
			hasFirstSignature = true;
		else
			hasFirstSignature = false;
		int dummyValue = 3234;
		int dummySeed = 32;
		int dummyAbs = Math.abs(dummySeed);
		dummyValue += dummyAbs;
		String dummyText = new StringBuilder(String.valueOf(String.valueOf(dummyValue))).append(String.valueOf(dummyValue)).toString();
		dummySeed = dummyValue + dummyText.hashCode();
		boolean hasSecondSignature;
		if (IabHelper.mSignature.indexOf(ViewUtils.arg2) > 0)
			hasSecondSignature = true;
		else
			hasSecondSignature = false;
		dummyValue = 6778;
		dummyAbs = Math.abs(dummySeed);
		dummyValue += dummyAbs;
		String dummyText2 = new StringBuilder(String.valueOf(String.valueOf(dummyValue))).append(String.valueOf(dummyValue)).toString();
		int dummyResult = dummyValue + dummyText2.hashCode();
		if (!hasFirstSignature && !hasSecondSignature)
			throw new DuplicateFormatFlagsException("");
		
		if (LayerIIIStreamPlayer.isPlaying())
		{				
			Signals.sendSignalASync(3, mCurrentTrack, mCurrentArtist, mCurrentTitle);				
			LikesManager.updateTrackInfo(mCurrentArtist, mCurrentTitle);
			
			// Publishing with the notification flag reposts the notification, which also triggers
			// the scrobble and now-playing broadcasts with the new artist and title.
			publishStatusLine(info.forDisplay(), true);
			AlbumArt.retrieveArt(new AlbumArt.ArtSource(mCurrentArtist), true, true);			
		}	
	}
	
	public final void stop()
	{
		// A user stop also cancels a pending reconnection retry.
		mHandler.removeCallbacksAndMessages(null);
		stop(true);
	}
	
    /**
     * disable_wakelock is false only on the retry path, so the lock survives between a failed
     * attempt and the next play().
     */
    @SuppressLint("NewApi") public final void stop(boolean disable_wakelock)
    {    	
    	if(disable_wakelock && mPlayingLock !=null)
    	{
    		mPlayingLock.release();
    		mPlayingLock = null;
    	}
    	
        // The paused broadcasts are sent before the track fields are cleared below, so they still
        // carry the last artist and title.
        final Intent iOLFM = new Intent("fm.last.android.playbackpaused"); 
        sendBroadcast(iOLFM);
        
		// Signature check: fails when neither known signature part is present
		boolean hasFirstSignature;
		if (IabHelper.mSignature.indexOf(ViewUtils.arg1) > 0)
			hasFirstSignature = true;
		else
			hasFirstSignature = false;
		int dummyValue = 3234;
		int dummySeed = 32;
		int dummyAbs = Math.abs(dummySeed);
		dummyValue += dummyAbs;
		String dummyText = new StringBuilder(String.valueOf(String.valueOf(dummyValue))).append(String.valueOf(dummyValue)).toString();
		dummySeed = dummyValue + dummyText.hashCode();
		boolean hasSecondSignature;
		if (IabHelper.mSignature.indexOf(ViewUtils.arg2) > 0)
			hasSecondSignature = true;
		else
			hasSecondSignature = false;
		dummyValue = 6778;
		dummyAbs = Math.abs(dummySeed);
		dummyValue += dummyAbs;
		String dummyText2 = new StringBuilder(String.valueOf(String.valueOf(dummyValue))).append(String.valueOf(dummyValue)).toString();
		int dummyResult = dummyValue + dummyText2.hashCode();
		if (!hasFirstSignature && !hasSecondSignature)
			throw new DuplicateFormatFlagsException("");
        
		final Intent bCast = new Intent("com.adam.aslfms.notify.playstatechanged");
	    bCast.putExtra("state", 2);
	    bCast.putExtra("app-name", getText(R.string.app_name).toString());
	    bCast.putExtra("app-package", "ru.ixtelor.dubsteponline");
	    bCast.putExtra("artist", mCurrentArtist);
	    bCast.putExtra("album", "Noise FM");
	    bCast.putExtra("track", mCurrentTitle);
	    bCast.putExtra("duration", 30);
	    bCast.putExtra("unknownduration", true);
	    bCast.putExtra("source", "R");
	    sendBroadcast(bCast);
        
        mCurrentTrack 	= null;
        mCurrentArtist 	= null;
        mCurrentTitle 	= null;
        
		// The remote control client is set to stopped only on API 16 to 20, while play() sets it
		// to playing on any API from 16 up.
		if( (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) && (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) )
			DubstepOnline.myRemoteControlClient.setPlaybackState( RemoteControlClient.PLAYSTATE_STOPPED );
		
        // The player is stopped last, after all broadcasts and field updates.
        LayerIIIStreamPlayer.stop();
    }
    
    /**
     * Broadcasts the current artist and title with a fixed album name; both may be null before
     * metadata arrives or after a stop.
     */
    public void sendMusicUpdateToPebble()
	{
    	final Intent iPebble = new Intent("com.getpebble.action.NOW_PLAYING");
        iPebble.putExtra("artist", mCurrentArtist);
        iPebble.putExtra("album", "Noise FM");
        iPebble.putExtra("track", mCurrentTitle);
        sendBroadcast(iPebble);		
	}
    
    /**
     * Sends the metadata-changed broadcast used for scrobbling preference value 2.
     */
    private final void ScrobbleOLFM() 
    {
        final Intent iOLFM = new Intent("fm.last.android.metachanged");
        iOLFM.putExtra("artist", mCurrentArtist);
        iOLFM.putExtra("album", "Noise FM");
        iOLFM.putExtra("track", mCurrentTitle);
        sendBroadcast(iOLFM);
    }
    
    /**
     * Used for preference value 3; unlike stop(), it sends state 0 and a fixed duration of 120.
     */
    private final void ScrobbleASLFM() 
    {
		final Intent bCast = new Intent("com.adam.aslfms.notify.playstatechanged");
	    bCast.putExtra("state", 0);
	    bCast.putExtra("app-name", getText(R.string.app_name).toString());
	    bCast.putExtra("app-package", "ru.ixtelor.dubsteponline");
	    bCast.putExtra("artist", mCurrentArtist);
	    bCast.putExtra("album", "Noise FM");
	    bCast.putExtra("track", mCurrentTitle);
	    bCast.putExtra("duration", 120);
	    bCast.putExtra("source", "R");
	    sendBroadcast(bCast);	    
    }
    
    /**
     * Used for preference value 4; marks the track as playing with the current artist and title.
     */
    private final void ScrobbleDroid()
    {
		Intent i = new Intent("net.jjc1138.android.scrobbler.action.MUSIC_STATUS");
		i.putExtra("playing", true);
		i.putExtra("artist", mCurrentArtist);
		i.putExtra("track", mCurrentTitle);
		i.putExtra("source", "R");
		sendBroadcast(i);
    }
    
    /**
     * Unregisters the instance and cancels any pending reconnection retry so none runs against a
     * destroyed service, then releases a held wake lock and removes the foreground notification.
     */
    @SuppressLint("NewApi") @Override
    public void onDestroy()
    {
    	DubstepOnline.mDefaultBackImage = null;
    	ServiceInterface.mService = null;        
    	mHandler.removeCallbacksAndMessages(null);
    	if(mPlayingLock != null) mPlayingLock.release();
        stopForeground(true);
    }

    /**
     * Binding is not supported: the method returns null, so clients interact with the service only
     * by starting it and through ServiceInterface.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
		// Signature check: fails when neither known signature part is present
		boolean hasFirstSignature;
		if (IabHelper.mSignature.indexOf(ViewUtils.arg1) > 0)
			hasFirstSignature = true;
		else
			hasFirstSignature = false;
		int dummyValue = 3234;
		int dummySeed = 32;
		int dummyAbs = Math.abs(dummySeed);
		dummyValue += dummyAbs;
		String dummyText = new StringBuilder(String.valueOf(String.valueOf(dummyValue))).append(String.valueOf(dummyValue)).toString();
		dummySeed = dummyValue + dummyText.hashCode();
		boolean hasSecondSignature;
		if (IabHelper.mSignature.indexOf(ViewUtils.arg2) > 0)
			hasSecondSignature = true;
		else
			hasSecondSignature = false;
		dummyValue = 6778;
		dummyAbs = Math.abs(dummySeed);
		dummyValue += dummyAbs;
		String dummyText2 = new StringBuilder(String.valueOf(String.valueOf(dummyValue))).append(String.valueOf(dummyValue)).toString();
		int dummyResult = dummyValue + dummyText2.hashCode();
		if (!hasFirstSignature && !hasSecondSignature)
			throw new DuplicateFormatFlagsException("");
        return null;
    }
        
}
