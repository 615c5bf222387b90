package ru.ixtelor.dubsteponline.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class AlbumArt 
{
	
	private static final Object mLastArt_Lock = new Object();
	private static Bitmap 		mLastUsedArt;
	private static int			mLastArtUID;
	private static boolean		mPending;

	public static Bitmap getAvailableArt()
	{
		synchronized (mLastArt_Lock)
		{
			return mLastUsedArt;
		}
	}
	
	/**
	 * Returns null for a null source or one naming "Noise FM". Only one load runs at a time: while
	 * one is pending, requests for other artists are dropped, not queued.
	 */
	public static Bitmap retrieveArt(final ArtSource src, boolean send_signal, boolean req_if_not_present)
	{
		if (src.mSource == null || (src.mSource != null && src.mSource.indexOf("Noise FM") >= 0))
		{
			return null;
		}
		
		synchronized (mLastArt_Lock) // same art already here
		{
			// A repeat request for the artist in flight also lands here and gets null until the
			// load finishes.
			if (src.getArtUID() == mLastArtUID)
			{
				if (send_signal)
					Signals.sendSignalASync(Signals.SIGNAL_COVERS_DB_UPDATED, true);
				return mLastUsedArt;
			}
		}
		
		synchronized (mLastArt_Lock) // start new art load
		{
			if (!mPending)
			{
				mPending = true;
				// The UID is claimed before loading, so repeat calls hit the cache branch above.
				mLastArtUID = src.getArtUID();
				mLastUsedArt = null;
				if (req_if_not_present)
					performArtRequest(src);
			}
		}
		return null;
	}
	
	private static void performArtRequest(final ArtSource src)
	{
		MT.postArt(new Runnable()
		{
			public void run()
			{
				Bitmap result = performArtRequestImpl(src);
				// The result is published under the lock together with clearing mPending. The
				// signal carries true only if a bitmap was decoded.
				synchronized (mLastArt_Lock)
				{
					mLastArtUID = src.getArtUID();
					mLastUsedArt = result;
					mPending = false;
					Signals.sendSignalASync(Signals.SIGNAL_COVERS_DB_UPDATED, result != null);
				}
			}
		});
	}
	
	/**
	 * Returns null on any failure, including running out of memory while decoding. Errors are
	 * logged, never thrown.
	 */
	private static Bitmap performArtRequestImpl(ArtSource src)
	{
		InputStream in = null;
		HttpURLConnection c = null;
		
		Bitmap album_art = null;
		
		try
		{
			// The artist is URL-encoded as UTF-8; "&file" is sent as a bare flag with no value.
			c = (HttpURLConnection) new URL("http://covers.example/art/getart.php?artist=" + 
					URLEncoder.encode(src.getArtSource(), "UTF-8") + 
					"&file").openConnection();
			
			c.setRequestMethod("GET");
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			c.setDoInput(true);
			
			// Forces the request out so the response headers are in before Content-Type is read.
			c.getHeaderFields();
			
			String content_type = c.getHeaderField("Content-Type");
			
			in = new BufferedInputStream(c.getInputStream());
			// The BufferedInputStream makes markSupported() true, which getErrorJson needs before
			// it reads the body.
			in.mark(512);
			if (content_type == null)
				throw new IOException("Content-Type header is not defined in the response:\n" + getErrorJson(c, in));
			// Any Content-Type containing "image" is accepted; the server's JSON error text is
			// attached otherwise.
			if (content_type.indexOf("image") < 0)
				throw new IOException("Content-Type '" + content_type + "' (non image/*) is not supported:\n" + getErrorJson(c, in));
			
			try
			{
				album_art = BitmapFactory.decodeStream(in);
			} catch (OutOfMemoryError e)
			{
				Log.w("AlbumArt", "Error while decoding image data: not enough space in RAM");
			}
			
			if (album_art == null)
			{
				throw new RuntimeException("Album art is not available or couldn't be decoded:\n" + getErrorJson(c, in));
			}
			Log.w("AlbumArt", "Album art received: " + album_art.getWidth() + "x" + album_art.getHeight());
		}
		catch (Throwable ex)
		{
			Log.w("AlbumArt", "Retrieve art bitmap error", ex);
			return null;
		}
		finally
		{
			try {in.close();} catch (Throwable ex) {}
			if (c != null) c.disconnect();
		}
		return album_art;
	}
	
	/**
	 * Never throws. It returns only the first body line, and only for an application/json
	 * response; otherwise it returns fixed text.
	 */
	private static String getErrorJson(HttpURLConnection c, InputStream in)
	{
		String error_text;
		try
		{
			if (in.markSupported() == false)
				error_text = "Mark is not supported, thus json cannot be read.";
			else
			{
				String content_type = c.getHeaderField("Content-Type");
				if (content_type == null || content_type.indexOf("application/json") < 0)
					throw new IOException("Invalid content_type to get json from");
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				error_text = reader.readLine();
				if (error_text == null || error_text.length() == 0)
					throw new IOException("Json text is empty");
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			error_text = "No error json available";
		}
		return error_text;
	}
	
	
	
	
	
	public static class ArtSource
	{
		private final String mSource;
		
		public ArtSource(String track_artist)
		{
			mSource = track_artist;
		}
		
		private String getArtSource()
		{
			return mSource;
		}
		
		/**
		 * Artists with equal string hashes share one cached image. This throws on a null artist,
		 * which retrieveArt screens out first.
		 */
		private int getArtUID()
		{
			return mSource.hashCode();
		}
	}
}
