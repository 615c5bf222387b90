package unnamed;

import android.os.Build;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * An HTTP connection to an MP3 stream. Its input gives the MP3 bytes alone: the ICY metadata
 * blocks that the server puts every icy-metaint bytes are taken out and their text is handed to
 * the listener.
 */
public class StreamConnection
{
	public static final String TAG = "StreamConnection";

	public final HttpURLConnection mConnection;
	public final InputStream input;

	public interface OnMetaDataListener
	{
		void onMetaData(String meta_data);
	}

	private StreamConnection(HttpURLConnection connection, InputStream input)
	{
		this.mConnection = connection;
		this.input = input;
	}

	/**
	 * Connects and checks the answer: HTTP 200 and an audio content type, else it throws.
	 */
	public static StreamConnection open(String stream_url, OnMetaDataListener listener) throws IOException
	{
		URL url = new URL(stream_url);
		HttpURLConnection mConnection = (HttpURLConnection)url.openConnection();
		try
		{
			mConnection.setRequestProperty("User-Agent","NoiseFM/v."+AppFiles.getVersionName()+"/Android "+Build.VERSION.RELEASE+"/"+Build.BRAND+"/"+Build.MODEL);
			// Asks the server to interleave ICY metadata; the byte interval comes back in
			// icy-metaint.
			mConnection.addRequestProperty("Icy-MetaData","1");
			mConnection.setConnectTimeout(9000);
			mConnection.setReadTimeout(15000);
			mConnection.connect();
			int response_code = mConnection.getResponseCode();
			if(response_code!=HttpURLConnection.HTTP_OK)throw new IOException("Stream is not accessible: HTTP "+response_code);
			Map<String, List<String>> map = mConnection.getHeaderFields();
			for(Map.Entry<String, List<String>> entry : map.entrySet())
			{
				Log.debug(TAG,"Entry: "+entry.getKey()+"='"+resolveHeaderValue(entry.getValue())+"'");
			}
			// Any type starting with "audio" is accepted. A missing Content-Type header is
			// refused.
			String mContentType = mConnection.getHeaderField("Content-Type");
			if(mContentType==null || !mContentType.trim().toLowerCase().startsWith("audio"))
				throw new IOException("Stream is not an mpeg stream: "+stream_url);
			// Stays -1 when icy-metaint is absent or not a number.
			int md_interval = -1;
			try
			{
				md_interval = Integer.parseInt(mConnection.getHeaderField("icy-metaint").trim());
			}catch(Throwable err)
			{
			}
			InputStream raw = mConnection.getInputStream();
			return new StreamConnection(mConnection, md_interval > 0 ? new IcyInputStream(raw, md_interval, listener) : raw);
		}catch(IOException | RuntimeException e)
		{
			mConnection.disconnect();
			throw e;
		}
	}

	public void close()
	{
		try
		{
			input.close();
		}catch(Throwable ignored)
		{
		}
		mConnection.disconnect();
	}

	/**
	 * Takes the metadata blocks out of the stream. After each interval of audio bytes comes one
	 * length byte (the block is 16 times that long) and the block of text, padded with zeros.
	 */
	static class IcyInputStream extends FilterInputStream
	{
		private final int interval;
		private final OnMetaDataListener listener;
		private int untilMeta;

		IcyInputStream(InputStream in, int interval, OnMetaDataListener listener)
		{
			super(in);
			this.interval = interval;
			this.listener = listener;
			this.untilMeta = interval;
		}

		@Override
		public int read() throws IOException
		{
			byte[] one = new byte[1];
			return read(one, 0, 1) == 1 ? one[0] & 0xff : -1;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException
		{
			if(untilMeta==0)
			{
				readMetadata();
				untilMeta = interval;
			}
			int n = in.read(b, off, Math.min(len, untilMeta));
			if(n>0)untilMeta -= n;
			return n;
		}

		private void readMetadata() throws IOException
		{
			int length = in.read();
			if(length<0)throw new IOException("Stream ended in metadata");
			byte[] block = new byte[length*16];
			int got = 0;
			while(got<block.length)
			{
				int n = in.read(block, got, block.length-got);
				if(n<0)throw new IOException("Stream ended in metadata");
				got += n;
			}
			int end = 0;
			while(end<block.length && block[end]!=0)end++;
			if(end>0 && listener!=null)listener.onMetaData(new String(block, 0, end, "UTF-8"));
		}

		@Override
		public long skip(long n) throws IOException
		{
			byte[] buffer = new byte[(int) Math.min(n, 4096)];
			int read = read(buffer, 0, buffer.length);
			return Math.max(read, 0);
		}

		@Override
		public int available() throws IOException
		{
			return Math.min(in.available(), untilMeta);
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
}
