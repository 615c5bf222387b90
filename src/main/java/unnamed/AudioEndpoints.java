package unnamed;

import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.ixtelor.dubsteponline.NoiseApp;

/**
 * The station's streams, one per bitrate. The user's choice is kept in the default preferences.
 */
public class AudioEndpoints
{
	private final static String STREAM_PREFERENCE = "selected_stream";
	private final static int DEFAULT_ID = 128;

	private final static List<Endpoint> ENDPOINTS = Collections.unmodifiableList(Arrays.asList(
			new Endpoint(32, "32 kbps", Resources2.Drawable2.ic_bitrate_32, "https://radio.example/play_32"),
			new Endpoint(64, "64 kbps", Resources2.Drawable2.ic_bitrate_64, "https://radio.example/play_64"),
			new Endpoint(128, "128 kbps", Resources2.Drawable2.ic_bitrate_128, "https://radio.example/play"),
			new Endpoint(256, "256 kbps", Resources2.Drawable2.ic_bitrate_256, "https://radio.example/play_256")));

	public static class Endpoint
	{
		private final int id;
		private final String name;
		private final int iconRes;
		private final String url;

		public Endpoint(int id, String name, int iconRes, String url)
		{
			this.id = id;
			this.name = name;
			this.iconRes = iconRes;
			this.url = url;
		}

		/** The bitrate in kbps. */
		public int getId()
		{
			return id;
		}

		public CharSequence getName()
		{
			return name;
		}

		public int getIconRes()
		{
			return iconRes;
		}

		/** The stream's address, moved to the server that the preferences name, if any. */
		public String getUrl()
		{
			return Preferences.url(url);
		}

		@Override
		public boolean equals(Object o)
		{
			return o instanceof Endpoint && ((Endpoint) o).id == id;
		}

		@Override
		public int hashCode()
		{
			return id;
		}

		@Override
		public String toString()
		{
			return name;
		}
	}

	public static List<Endpoint> getAll()
	{
		return ENDPOINTS;
	}

	/**
	 * The chosen endpoint; the 128 kbps one until the user chooses.
	 */
	public static Endpoint getCurrent()
	{
		Endpoint chosen = getById(PreferenceManager.getDefaultSharedPreferences(NoiseApp.instance).getInt(STREAM_PREFERENCE, DEFAULT_ID));
		return chosen != null ? chosen : getById(DEFAULT_ID);
	}

	/**
	 * The endpoint the player starts with: the kept choice.
	 */
	public static Endpoint getDefaultEndpoint()
	{
		return getCurrent();
	}

	/**
	 * Keeps the choice and posts event 9. Unknown ids are ignored.
	 */
	public static void setSelected(int id)
	{
		if (getById(id) == null)
			return;
		PreferenceManager.getDefaultSharedPreferences(NoiseApp.instance)
		.edit().putInt(STREAM_PREFERENCE, id).apply();
		PlayerEvents.post(9);
	}

	private static Endpoint getById(int id)
	{
		for (Endpoint endpoint : ENDPOINTS)
		{
			if (endpoint.getId() == id)
				return endpoint;
		}
		return null;
	}
}
