/*
 * Fetches a URL's body as one string on a newly started background thread and passes it to a
 * listener. getPage returns at once after starting a thread, and that thread runs performRequest
 * and then calls the listener itself, so the callback runs off the caller's thread. performRequest
 * returns null when any exception occurs, including a non-200 status, so listeners get null rather
 * than an exception.
 */
package ru.ixtelor.dubsteponline.tools;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader
{
	public interface OnResultListener
	{
		// will be called from temp working thread
		public void onResult(String result);
	}
	
	/**
	 * Starts working thread which will call result_listener.onResult()
	 * upon complete.
	 */
	public static synchronized void getPage(final String url, final OnResultListener result_listener)
	{
		Thread t = new Thread()
		{
			@Override public void run()
			{
				String result = HttpDownloader.performRequest(url);
				result_listener.onResult(result);
			}
		};
		t.start();
	}
	
	
	
	private static final String performRequest(String url)
	{
		String result = null;
		HttpURLConnection c = null;
		try
		{
			c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(5000);
			c.setDoInput(true);
			
			c.getHeaderFields();
			
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				throw new RuntimeException("Can't get access to [" + 
						c.getResponseCode() + "]: " + url);
			}
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(c.getInputStream()));
			// readLine strips line terminators and the lines are joined with no separator, so a
			// body of "a\nb" yields "ab".
			StringBuilder buf = new StringBuilder(); String line;
			while ((line = reader.readLine()) != null) buf.append(line);
			result = buf.toString();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (c != null)
			{
				try {c.getInputStream().close();} catch (Throwable ex) {}
				c.disconnect();
			}
		}
		
		return result;
	}
}
