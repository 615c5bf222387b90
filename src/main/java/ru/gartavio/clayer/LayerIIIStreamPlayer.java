package ru.gartavio.clayer;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.ixtelor.dubsteponline.Resources;

/**
 * Single static player that handles one stream at a time. A Starter thread connects, then a Player
 * thread decodes frames into mOutput, while mState tracks the lifecycle.
 */
public class LayerIIIStreamPlayer
{
	public static final int ERROR_CANT_CONNECT = 0;
	public static final int ERROR_CONNECTION_FAILURE = 1;
	
	private static AudioOutput mOutput = new AudioOutput();
	
	private static String mStreamURL;
	private static InputStream mInput;
	private static HttpURLConnection mConnection;
	
	private static OnStateListener mStateListener;
	private static OnBufferListener mBufferListener;
	private static OnErrorListener mErrorListener;
	
	private static Starter mStarter;
	private static Player mPlayer;
	
	private static State mState = State.STOPPED;
	
	static
	{
		// Buffer events move the state. Empty while PLAYING or CONNECTING goes to BUFFERING, and
		// full while BUFFERING goes to PLAYING. Events in STOPPED are dropped, so callbacks
		// arriving after stop() change nothing.
		mOutput.setBufferListener(new OnBufferListener()
		{
			@Override
			public void onPercentage(int percentage)
			{
				if(mState.equals(State.PLAYING) || mState.equals(State.BUFFERING))
				{
					if(mBufferListener!=null)mBufferListener.onPercentage(percentage);
				}
			}
			
			@Override
			public void onBufferEmpty()
			{
				if(mState.equals(State.PLAYING) || mState.equals(State.CONNECTING))
				{
					setState(State.BUFFERING);
					if(mBufferListener!=null)mBufferListener.onBufferEmpty();
				}
			}
			
			@Override
			public void onBufferFull()
			{
				if(mState.equals(State.BUFFERING))
				{
					setState(State.PLAYING);
					if(mBufferListener!=null)mBufferListener.onBufferFull();
				}
			}
		});
	}
	
	public enum State
	{
		STOPPED,
		CONNECTING,
		BUFFERING,
		PLAYING
	}
	
	public static final synchronized void setSourceURL(String stream_url)
	{
		mStreamURL = stream_url;
	}
	
	public static final void setBufferListener(OnBufferListener listener)
	{
		mBufferListener = listener;
	}
	
	public static final void setMetaDataListener(OnMetaDataListener listener, boolean get_now_if_present)
	{
		LayerIIIFrame.setMetaDataListener(listener,get_now_if_present);
	}
	
	public static final void setStateListener(OnStateListener listener)
	{
		mStateListener = listener;
	}
	
	public static final void setErrorListener(OnErrorListener listener)
	{
		mErrorListener = listener;
	}
	
	public static final void notifyMetaDataListener()
	{
		LayerIIIFrame.notifyMetaDataListener();
	}
	
	/**
	 * The listener runs on whichever thread changes state: the Starter, the Player, or the caller
	 * of play() and stop().
	 */
	private static final void setState(State state)
	{
		mState = state;
		if(mStateListener!=null)mStateListener.onStateChanged(mState);
	}
	
	public static final synchronized State getState()
	{
		return mState;
	}
	
	public static final synchronized boolean isConnecting()
	{
		return mState.equals(State.CONNECTING);
	}
	
	public static final synchronized boolean isBuffering()
	{
		return mState.equals(State.BUFFERING);
	}
	
	public static final synchronized boolean isPlaying()
	{
		return mState.equals(State.PLAYING);
	}
	
	public static final synchronized boolean isStopped()
	{
		return mState.equals(State.STOPPED);
	}
	
	/**
	 * Only starts from STOPPED; repeated calls while connecting or playing are ignored.
	 */
	public static final synchronized void play()
	{
		if(isStopped())
		{
			setState(State.CONNECTING);
			mStarter = new Starter();
			mStarter.start();
		}
	}
	
	public static final synchronized void stop()
	{
		if(!isStopped())stopPlayer();
	}
	
	/**
	 * BUFFERING is set only after the output is opened and the Player thread started, so a later
	 * full-buffer event can switch to PLAYING.
	 */
	private static final synchronized void launchPlayer(int md_interval)
	{
		LayerIIIFrame.prepareForStreamStart(mInput);
		LayerIIIFrame.setMetadataInterval(md_interval);
		mOutput.open();
		mPlayer = new Player("Player thread");
		mPlayer.start();
		setState(State.BUFFERING);
	}
	
	/**
	 * The state goes to STOPPED first so that errors and buffer events raised during teardown are
	 * ignored. The threads are only flagged here, not joined.
	 */
	private static final synchronized void stopPlayer()
	{
		setState(State.STOPPED);
		if(mPlayer!=null)mPlayer.exit();
		if(mStarter!=null)mStarter.exit();
		mOutput.close();
		if(mInput!=null)
		{
			try
			{
				mInput.close();
			}catch(Throwable err)
			{
			}
		}
		mInput = null;
		LayerIIIFrame.reset();
	}
	
	/**
	 * Reports at most once per session. The first error stops the player, and later errors from
	 * the exiting threads find STOPPED and are dropped.
	 */
	private static final synchronized void dispatchErrorHandled(int code, Throwable t)
	{
		if(!mState.equals(State.STOPPED))
		{
			stopPlayer();
			Log.e("LayerIIIStreamPlayer","Error occured: "+String.valueOf(code),t);
			if(mErrorListener!=null)mErrorListener.onError(code);
		}
	}
	
	private static class Starter extends Thread
	{
		private boolean mAlive = true;
		
		private void exit()
		{
			mAlive = false;
		}
		
		@SuppressLint("DefaultLocale")
		@Override
		public void run()
		{
			try
			{
				URL url = new URL(mStreamURL);
				mConnection = (HttpURLConnection)url.openConnection();
				mConnection.setRequestProperty("User-Agent","NoiseFM/v."+Resources.getVersionName()+"/Android "+Build.VERSION.RELEASE+"/"+Build.BRAND+"/"+Build.MODEL);
				// Asks the server to interleave ICY metadata; the byte interval comes back in
				// icy-metaint.
				mConnection.addRequestProperty("Icy-MetaData","1");
				mConnection.setConnectTimeout(9000);
				mConnection.setReadTimeout(15000);
				mConnection.connect();
				int response_code = mConnection.getResponseCode();
				if(response_code!=HttpURLConnection.HTTP_OK)throw new RuntimeException("Stream is not accessible: HTTP "+response_code);
				Map<String, List<String>> map = mConnection.getHeaderFields();
				for(Map.Entry<String, List<String>> entry : map.entrySet())
				{
					Log.v("LayerIIIStreamPlayer:Response","Entry: "+entry.getKey()+"='"+resolveHeaderValue(entry.getValue())+"'");
				}
				// Any type starting with "audio" is accepted. A missing Content-Type header throws
				// here and is reported as ERROR_CANT_CONNECT.
				String mContentType = mConnection.getHeaderField("Content-Type").trim().toLowerCase();
	            if
				(
					!mContentType.startsWith("audio") &&
					!mContentType.equals("audio/mpeg") &&
					!mContentType.equals("audio/x-mpeg") &&
					!mContentType.equals("audio/mp3") &&
					!mContentType.equals("audio/x-mp3") &&
					!mContentType.equals("audio/mpeg3") &&
					!mContentType.equals("audio/x-mpeg3") &&
					!mContentType.equals("audio/mpg") &&
					!mContentType.equals("audio/x-mpg") &&
					!mContentType.equals("audio/x-mpegaudio")
				)throw new RuntimeException("Stream is not an mpeg stream: "+mStreamURL);
				// Stays -1 when icy-metaint is absent or not a number.
				int md_interval = -1;
				try
				{
					md_interval = Integer.parseInt(mConnection.getHeaderField("icy-metaint"));
				}catch(Throwable err)
				{
				}
				mInput = mConnection.getInputStream();
				// A stop() during connecting clears mAlive, so no player is launched for the
				// stream.
				if(mAlive)launchPlayer(md_interval);
			}catch(Throwable t)
			{
				dispatchErrorHandled(ERROR_CANT_CONNECT,t);
			}
			mAlive = false;
		}
	}
	
	private static class Player extends Thread
	{
		private boolean mAlive = true;
		
		private Player(String name)
		{
			super(name);
		}
		
		private void exit()
		{
			mAlive = false;
		}
		
		@Override
		public void run()
		{
			// Reset to null after each write, so every frame obtains its own buffer.
			SamplesBuffer buffer = null;
			try
			{
				while(true)
				{
					LayerIIIFrame.readFrame();
					LayerIIIFrame.sendToDecoder();
					while(buffer==null && mAlive)buffer = mOutput.obtainBuffer();
					LayerIIIFrame.decodeFrame(buffer);
					// Checked after decoding, so no frame is written once exit() has been called.
					if(!mAlive)
					{
						mAlive = false;
						break;
					}
					mOutput.write(buffer);
					buffer = null;
				}
			}catch(Throwable t)
			{
				dispatchErrorHandled(ERROR_CONNECTION_FAILURE,t);
			}
			try
			{
				// Runs after both a normal exit and an error; failures while disconnecting are
				// ignored.
				mConnection.disconnect();
			}catch(Throwable err)
			{
			}
		}
	}

	/**
	 * Splits the ICY StreamTitle into artist and title; any part that can't be found becomes
	 * "Unknown".
	 */
	public static class TrackInfo
	{
		private static final Pattern METADATA_ENTRY_PATTERN = Pattern.compile("(StreamTitle)=\\'(.{0,}?)\\';");
		
		private String mArtist;
		private String mTitle;
		
		public TrackInfo(String meta_data_line)
		{
			if(meta_data_line==null || meta_data_line.trim().length()==0)
			{
				mArtist = "Unknown";
				mTitle = "Unknown";
			}else
			{
				String stream_title = null;
				Matcher m = METADATA_ENTRY_PATTERN.matcher(meta_data_line);
				if(m.find())
				{
					stream_title = m.group(2);
				}
				if(stream_title!=null && stream_title.trim().length()>0)
				{
					// " - " is tried first, then the first space. "Artist - Song" gives Artist and
					// Song; "Foo Bar Baz" gives Foo and "Bar Baz". A delimiter at index 0 counts
					// as absent.
					String used_delimiter = " - ";
					int separator_idx = stream_title.indexOf(used_delimiter);
					if(separator_idx<=0)
					{
						used_delimiter = " ";
						separator_idx = stream_title.indexOf(used_delimiter);
					}
					if(separator_idx>0)
					{
						mArtist = stream_title.substring(0,separator_idx).trim();
						mTitle = stream_title.substring(separator_idx+used_delimiter.length()).trim();
						if(mArtist.length()==0)mArtist = "Unknown";
						if(mTitle.length()==0)mTitle = "Unknown";
						return;
					}
				}
				mArtist = "Unknown";
				mTitle = "Unknown";
			}
		}
		
		public final String forDisplay()
		{
			return mArtist+" - "+mTitle;
		}
		
		public final String getArtist()
		{
			return mArtist;
		}
		
		public final String getTitle()
		{
			return mTitle;
		}
	}
	
	/**
	 * Formats header values for the log by joining them with ';', e.g. ["a","b"] gives "a;b". A
	 * null list or an empty list yields a marker string instead.
	 */
	private static String resolveHeaderValue(List<String> values)
	{
		if(values==null)return "NULL";
		if(values.size()==0)return "ZERO_SIZE";
		StringBuilder buf = new StringBuilder();
		for(String val : values)buf.append(val).append(';');
		if(buf.length()>0)buf.deleteCharAt(buf.length()-1);
		return buf.toString();
	}
	
	public interface OnBufferListener
	{
		void onPercentage(int percentage);
		void onBufferEmpty();
		void onBufferFull();
	}

	public interface OnMetaDataListener
	{
		void onMetaData(String meta_data);
	}

	public interface OnStateListener
	{
		void onStateChanged(State state);
	}

	public interface OnErrorListener
	{
		void onError(int code);
	}
}
