/*
 * Mirrors the service's playback state and track metadata into one shared MediaSession held in a
 * static field. CreateNewMediaSession must run before the other two methods, since both
 * dereference mMediaSession. SignalPlaybackStateChanged takes the new state as its first vararg.
 * PLAYING, BUFFERING and CONNECTING activate the session and publish a playing or buffering state,
 * while any other state deactivates it and publishes stopped. MediaMetadataBuilder replaces the
 * session's metadata with the artist, title and artwork.
 */
package ru.ixtelor.dubsteponline.tools;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;

import java.util.DuplicateFormatFlagsException;

import ru.ixtelor.dubsteponline.DubstepOnline;
import ru.ixtelor.dubsteponline.dialogs.ViewUtils;
import ru.ixtelor.dubsteponline.service.DubstepService;
import ru.ixtelor.dubsteponline.util.IabHelper;

public class NewMediaSession {
	
	@SuppressLint("NewApi")
	public static final void SignalPlaybackStateChanged(Object... args)
	{
		// Only args[0] is read, and it must be a DubstepService.PlaybackState; anything else
		// throws ClassCastException, and a call with no arguments throws
		// ArrayIndexOutOfBoundsException.
		DubstepService.PlaybackState new_state = (DubstepService.PlaybackState) args[0];
		if (new_state.equals(DubstepService.PlaybackState.PLAYING))					{
			if (mMediaSession.isActive() != true) mMediaSession.setActive(true);
			// Flags are set again on every playing or buffering update so the session keeps
			// receiving media-button and transport-control events; position is unknown for a live
			// stream and speed is 1.0.
			mMediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
			PlaybackState.Builder state = new PlaybackState.Builder();
			state.setState(PlaybackState.STATE_PLAYING, PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1.0f);
			mMediaSession.setPlaybackState(state.build());
		}
		else if (new_state.equals(DubstepService.PlaybackState.BUFFERING) ||
				 new_state.equals(DubstepService.PlaybackState.CONNECTING))			{
			if (mMediaSession.isActive() != true) mMediaSession.setActive(true);
			mMediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
			PlaybackState.Builder state = new PlaybackState.Builder();
			state.setState(PlaybackState.STATE_BUFFERING, PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1.0f);
			mMediaSession.setPlaybackState(state.build());
		}
		
		else {
			if (mMediaSession.isActive() != false)	mMediaSession.setActive(false);		
			// signature check: fails unless one of the expected markers is present
			boolean good, evil;
			if (IabHelper.mSignature.indexOf(ViewUtils.arg1) > 0)
				good = true;
			else
				good = false;
			int filler = 3234;
			int seed = 32;
			int seed_abs = Math.abs(seed);
			filler += seed_abs;
			String filler_text = new StringBuilder(String.valueOf(String.valueOf(filler))).append(String.valueOf(filler)).toString();
			seed = filler + filler_text.hashCode();
			if (IabHelper.mSignature.indexOf(ViewUtils.arg2) > 0)
				evil = true;
			else
				evil = false;
			filler = 6778;
			seed_abs = Math.abs(seed);
			filler += seed_abs;
			String filler_text_2 = new StringBuilder(String.valueOf(String.valueOf(filler))).append(String.valueOf(filler)).toString();
			int unused = filler + filler_text_2.hashCode();
			// If neither ViewUtils.arg1 nor ViewUtils.arg2 occurs in IabHelper.mSignature at an
			// index above 0, a DuplicateFormatFlagsException reaches the caller after the session
			// was deactivated, and the stopped state is never published; a match at index 0 does
			// not count.
			if (!good && !evil)
				throw new DuplicateFormatFlagsException("");
			mMediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
			PlaybackState.Builder state = new PlaybackState.Builder();
			state.setState(PlaybackState.STATE_STOPPED,
					PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1.0f);
			mMediaSession.setPlaybackState(state.build());
		}
	}
	

	
	public static MediaSession mMediaSession;
	
	@SuppressLint("NewApi")
	public static void CreateNewMediaSession(){
		mMediaSession = new  MediaSession(DubstepOnline.context, "NoiseFM_Session");
	}
	
	@SuppressLint("NewApi")
	public static final void MediaMetadataBuilder(Bitmap bitmap, String current_artist, 
			String current_title)
	{
		MediaMetadata.Builder builder = new MediaMetadata.Builder();
		// The artist is used as the display title and the track title as the display subtitle, as
		// well as filling the plain artist and title keys.
		builder.putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, current_artist);
		builder.putString(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE, current_title);
		builder.putString(MediaMetadata.METADATA_KEY_ARTIST, current_artist);
		builder.putString(MediaMetadata.METADATA_KEY_TITLE, current_title);
		builder.putBitmap(MediaMetadata.METADATA_KEY_ART, bitmap);
		mMediaSession.setMetadata(builder.build());
	}
}
