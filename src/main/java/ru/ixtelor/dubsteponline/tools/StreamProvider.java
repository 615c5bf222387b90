package ru.ixtelor.dubsteponline.tools;

import android.preference.PreferenceManager;

import ru.ixtelor.dubsteponline.Resources;
import ru.ixtelor.dubsteponline.service.ServiceInterface;

public class StreamProvider
{
	private final static String STATION_1 = "http://stream.example/play";
	private final static String STATION_2 = "http://stream.example/play_96";
	private final static String STATION_3 = "http://stream.example/play_256";
	
	private final static String STREAM_PREFERENCE = "selected_stream";
	
	/**
	 * Defaults to 0, the first station, when nothing has been saved.
	 */
	public static int getSelectedStream()
	{
		return PreferenceManager.getDefaultSharedPreferences(
				Resources.mAppContext).getInt(
						STREAM_PREFERENCE, 0);
	}
	
	/**
	 * Unknown indices fall back to the first station.
	 */
	public static String getStreamForIndex(int index)
	{
		switch (index) {
		case 1:
			return STATION_2;
		case 2:
			return STATION_3;
		default:
			return STATION_1;
		}
	}
	
	public static void saveSelectedStream(int index)
	{
		PreferenceManager.getDefaultSharedPreferences(Resources.mAppContext)
		.edit().putInt(STREAM_PREFERENCE, index).commit();
		// A restart is needed for a running stream to switch to the new URL.
		if (ServiceInterface.isPlaying())
		{
			ServiceInterface.stop();
			ServiceInterface.play();
		}
	}
}
