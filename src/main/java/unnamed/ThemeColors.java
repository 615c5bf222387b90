package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import ru.ixtelor.dubsteponline.audio.nativelayer.image_effects.BlurEffect;
import ru.ixtelor.dubsteponline.multithreading.MT;

/**
 * The art of the playing track's artist and the theme colour taken from it. show() fetches the
 * art on the album-art queue when the track changes, hide() drops it on stop; both post event 4.
 */
public class ThemeColors 
{
	public static final String TAG = "ThemeColors";
	
	private static final Object mLastArt_Lock = new Object();
	private static Bitmap 		mLastUsedArt;
	private static String		mLastArtist;
	private static Result		mLastResult;

	/**
	 * What the notification shows of a track: its artist names the art.
	 */
	public static class NotificationData
	{
		private final String mSource;
		
		public NotificationData(String track_artist)
		{
			mSource = track_artist;
		}
	}
	
	/**
	 * The art to take colours from.
	 */
	public static class Source
	{
		private final Bitmap mArt;
		
		public Source(Bitmap art)
		{
			mArt = art;
		}
	}
	
	/**
	 * The art, its blurred copy and the tint colour taken from it.
	 */
	public static class Result
	{
		public final Bitmap primaryArt;
		public final Bitmap secondaryArt;
		public final int color;
		
		Result(Bitmap primaryArt, Bitmap secondaryArt, int color)
		{
			this.primaryArt = primaryArt;
			this.secondaryArt = secondaryArt;
			this.color = color;
		}
	}
	
	/**
	 * The art of the artist if it is the one fetched last; else null.
	 */
	public static Bitmap getArt(String artist)
	{
		synchronized (mLastArt_Lock)
		{
			return artist != null && artist.equals(mLastArtist) ? mLastUsedArt : null;
		}
	}
	
	/**
	 * The colours of the art, or null without art. The result for the art shown last is kept, so
	 * the blur runs once per art.
	 */
	public static Result extract(Source src, boolean blurAgain, boolean keep)
	{
		if (src.mArt == null)
			return null;
		synchronized (mLastArt_Lock)
		{
			if (!blurAgain && mLastResult != null && mLastResult.primaryArt == src.mArt)
				return mLastResult;
		}
		Bitmap blurred = Bitmap.createScaledBitmap(src.mArt, Math.max(1, src.mArt.getWidth() / 4), Math.max(1, src.mArt.getHeight() / 4), true)
				.copy(Bitmap.Config.ARGB_8888, true);
		BlurEffect.blur(blurred, 25);
		Result result = new Result(src.mArt, blurred, dominantColor(src.mArt));
		synchronized (mLastArt_Lock)
		{
			if (src.mArt == mLastUsedArt)
				mLastResult = result;
		}
		return result;
	}
	
	/**
	 * The tint now: taken from the art of the track playing, or the default tint without one.
	 */
	public static int currentColor()
	{
		Track track = NoisePlayer.getTrackInfo();
		Bitmap art = track == null ? null : track.getArt();
		Result result = art == null ? null : extract(new Source(art), false, true);
		return result == null ? TintUtils.getDefaultColor() : result.color;
	}
	
	/**
	 * The hue that the most saturated, bright pixels share, as an opaque colour; grey when the art
	 * has hardly any colour.
	 */
	static int dominantColor(Bitmap art)
	{
		Bitmap small = Bitmap.createScaledBitmap(art, 32, 32, true);
		float[] weights = new float[36];
		float[] hsv = new float[3];
		float total = 0;
		for (int y = 0; y < small.getHeight(); y++)
		{
			for (int x = 0; x < small.getWidth(); x++)
			{
				Color.colorToHSV(small.getPixel(x, y), hsv);
				float weight = hsv[1] * hsv[2];
				weights[(int) (hsv[0] / 10) % 36] += weight;
				total += weight;
			}
		}
		int best = 0;
		for (int i = 1; i < weights.length; i++)
		{
			if (weights[i] > weights[best])
				best = i;
		}
		// Less than a tenth of the pixels coloured: the art is grey.
		if (total < 0.1f * small.getWidth() * small.getHeight())
			return Color.HSVToColor(new float[] {0, 0, 0.8f});
		return Color.HSVToColor(new float[] {best * 10 + 5, 0.7f, 0.9f});
	}
	
	/**
	 * Starts fetching the art of the artist, unless it is here already. The fetches take turns on
	 * the album-art queue, and one whose artist is no longer wanted when its turn comes is dropped.
	 */
	public static void show(final NotificationData src, boolean send_signal, boolean req_if_not_present)
	{
		if (src.mSource == null)
		{
			return;
		}
		
		synchronized (mLastArt_Lock)
		{
			if (src.mSource.equals(mLastArtist)) // same art already here
			{
				if (send_signal)
					PlayerEvents.post(4);
				return;
			}
			// The artist is claimed before loading, so repeat calls hit the branch above.
			mLastArtist = src.mSource;
			mLastUsedArt = null;
			mLastResult = null;
		}
		if (req_if_not_present)
			performArtRequest(src);
	}
	
	/**
	 * Drops the art; the theme goes back to the default colour.
	 */
	public static void hide()
	{
		synchronized (mLastArt_Lock)
		{
			mLastArtist = null;
			mLastUsedArt = null;
			mLastResult = null;
		}
		PlayerEvents.post(4);
		BackgroundStore.update();
	}
	
	private static boolean isWanted(NotificationData src)
	{
		synchronized (mLastArt_Lock)
		{
			return src.mSource.equals(mLastArtist);
		}
	}
	
	private static void performArtRequest(final NotificationData src)
	{
		MT.post(MT.QUEUE_ALBUM_ART, new TaskBody()
		{
			@Override
			public void execute()
			{
				if (!isWanted(src))
					return;
				Bitmap result = performArtRequestImpl(src);
				// The result is kept only if the art is still wanted: a stop or another artist
				// meanwhile drops it.
				synchronized (mLastArt_Lock)
				{
					if (!src.mSource.equals(mLastArtist))
						return;
					mLastUsedArt = result;
				}
				if (result != null)
					extract(new Source(result), false, true);
				PlayerEvents.post(4);
				BackgroundStore.update();
			}
		});
	}
	
	/**
	 * Returns null on any failure, including running out of memory while decoding. Errors are
	 * logged, never thrown.
	 */
	private static Bitmap performArtRequestImpl(NotificationData src)
	{
		InputStream in = null;
		HttpURLConnection c = null;
		
		Bitmap album_art = null;
		
		try
		{
			// The artist is URL-encoded as UTF-8; "&file" is sent as a bare flag with no value.
			c = (HttpURLConnection) new URL(Preferences.url("http://covers.example/art/getart.php?artist=" + 
					URLEncoder.encode(src.mSource, "UTF-8") + 
					"&file")).openConnection();
			
			c.setRequestMethod("GET");
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			c.setDoInput(true);
			
			// Forces the request out so the response headers are in before Content-Type is read.
			c.getHeaderFields();
			
			String content_type = c.getHeaderField("Content-Type");
			
			in = new BufferedInputStream(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream());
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
				Log.warn(TAG, "Error while decoding image data: not enough space in RAM");
			}
			
			if (album_art == null)
			{
				throw new RuntimeException("Album art is not available or couldn't be decoded:\n" + getErrorJson(c, in));
			}
			Log.warn(TAG, "Album art received: " + album_art.getWidth() + "x" + album_art.getHeight());
		}
		catch (Throwable ex)
		{
			Log.error(TAG, "Retrieve art bitmap error", ex);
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
			error_text = "No error json available";
		}
		return error_text;
	}
}
