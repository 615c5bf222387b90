package unnamed;

import android.graphics.Bitmap;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A track of the station. Splits "Artist - Title" into artist and title; any part that can't be
 * found becomes "Unknown".
 */
public class Track
{
	private static final Pattern METADATA_ENTRY_PATTERN = Pattern.compile("(StreamTitle)=\\'(.{0,}?)\\';");
	private static final String UNKNOWN = "Unknown";
	
	private String mArtist;
	private String mTitle;
	private boolean mEmpty;
	
	/**
	 * From an ICY metadata block, such as "StreamTitle='Artist - Title';".
	 */
	public Track(String meta_data_line)
	{
		String stream_title = null;
		if(meta_data_line!=null)
		{
			Matcher m = METADATA_ENTRY_PATTERN.matcher(meta_data_line);
			if(m.find())
			{
				stream_title = m.group(2);
			}
		}
		parse(stream_title);
	}
	
	/**
	 * From a plain "Artist - Title" name, as the playlist gives it.
	 */
	public Track(String name, boolean plain)
	{
		parse(name);
	}
	
	private void parse(String stream_title)
	{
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
				if(mArtist.length()==0)mArtist = UNKNOWN;
				if(mTitle.length()==0)mTitle = UNKNOWN;
				return;
			}
		}
		mArtist = UNKNOWN;
		mTitle = UNKNOWN;
		mEmpty = true;
	}
	
	public final String getFullTitle()
	{
		return mArtist+" - "+mTitle;
	}
	
	public final String getName()
	{
		return getFullTitle();
	}
	
	public final String getArtist()
	{
		return mArtist;
	}
	
	public final String getTitle()
	{
		return mTitle;
	}
	
	/** True when the name gave neither artist nor title. */
	public final boolean isEmpty()
	{
		return mEmpty;
	}
	
	/** The art of this track's artist, once it has been fetched; else null. */
	public final Bitmap getArt()
	{
		return ThemeColors.getArt(mArtist);
	}
	
	@Override
	public boolean equals(Object o)
	{
		if(!(o instanceof Track))return false;
		Track other = (Track) o;
		return mArtist.equals(other.mArtist) && mTitle.equals(other.mTitle);
	}
	
	@Override
	public int hashCode()
	{
		return mArtist.hashCode()*31+mTitle.hashCode();
	}
	
	@Override
	public String toString()
	{
		return getFullTitle();
	}
}
