package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.ixtelor.dubsteponline.multithreading.MT;

/**
 * The app's event bus. Each listener is registered for a set of event ids, and events are
 * delivered on the UI thread, so listeners may touch views whatever thread posted them.
 */
public class PlayerEvents
{
	public interface PlayerEventListener
	{
		public void onEvent(int id, Object... args);
	}
	
	/**
	 * Keyed by listener. Registering the same listener again replaces its ids.
	 */
	private static final Map<PlayerEventListener, int[]> mCatchers = new LinkedHashMap<PlayerEventListener, int[]>();
	
	public static void addListener(PlayerEventListener listener, int... ids)
	{
		synchronized (mCatchers)
		{
			mCatchers.put(listener, ids);
		}
	}
	
	public static void removeListener(PlayerEventListener listener)
	{
		synchronized (mCatchers)
		{
			mCatchers.remove(listener);
		}
	}
	
	/**
	 * Delivery is deferred through MT.postToUi; the caller never waits for the listeners.
	 */
	public static void post(final int id, final Object... args)
	{
		MT.postToUi(new TaskBody() {
			@Override public void execute() {
				postImpl(id, args);
			}				
		});
	}
	
	
	/**
	 * The listeners of the id are copied under the lock and called outside it, so a listener may
	 * add or remove listeners. One removed meanwhile gets nothing.
	 */
	private static void postImpl(int id, Object... args)
	{
		PlayerEventListener[] targets;
		synchronized (mCatchers)
		{
			targets = mCatchers.keySet().toArray(new PlayerEventListener[0]);
		}
		for (PlayerEventListener listener : targets)
		{
			int[] ids;
			synchronized (mCatchers)
			{
				ids = mCatchers.get(listener);
			}
			if (ids == null)
				continue;
			for (int listened : ids)
			{
				if (listened == id)
				{
					listener.onEvent(id, args);
					break;
				}
			}
		}
	}
}
