package ru.ixtelor.dubsteponline.tools;

import java.util.HashMap;
import java.util.Map;

public class Signals
{
	public static final int SIGNAL_PLAYBACK_STATE_CHANGED			= 1;
	public static final int SIGNAL_COVERS_DB_UPDATED				= 2;
	public static final int SIGNAL_TRACK_NAME_UPDATED				= 3;
	public static final int SIGNAL_LIKE_INFO_UPDATED		        = 4;

	public interface Catcher
	{
		public void onEvent(int signal, Object... arguments);
	}
	
	/**
	 * Keyed by holder.toString(). Registering the same holder again replaces its catcher, and
	 * holders with equal strings collide.
	 */
	private static final Map<String, Catcher> mCatchers = new HashMap<String, Catcher>();
	
	public static void addCatcher(Object holder, Catcher catcher)
	{
		synchronized (mCatchers)
		{
			mCatchers.put(holder.toString(), catcher);
		}
	}
	
	public static void removeCatcher(Object holder)
	{
		synchronized (mCatchers)
		{
			mCatchers.remove(holder.toString());
		}
	}
	
	/**
	 * Delivery is deferred through MT.postUI; the caller never waits for the catchers.
	 */
	public static void sendSignalASync(final int code, final Object... args)
	{
		MT.postUI(new Runnable() {
			@Override public void run() {
				sendSignalASyncImpl(code, args);
			}				
		});
	}
	
	
	/**
	 * Catchers run while the map lock is held, so add and remove calls from other threads wait
	 * until dispatch ends.
	 */
	private static void sendSignalASyncImpl(int code, Object... args)
	{
		synchronized (mCatchers)
		{
			for (Catcher catcher : mCatchers.values())
			{
				catcher.onEvent(code, args);
			}
		}
	}
}
