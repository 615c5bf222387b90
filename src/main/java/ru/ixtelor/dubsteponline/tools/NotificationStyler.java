package ru.ixtelor.dubsteponline.tools;

import android.app.Notification;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import ru.ixtelor.dubsteponline.DubstepOnline;
import ru.ixtelor.dubsteponline.R;
import ru.ixtelor.dubsteponline.Resources;

public class NotificationStyler
{
	private static final String TEXT_VIEW_TITLE_MARK = "title";
	private static final String TEXT_VIEW_SUBTITLE_MARK = "subtitle";
	
	/**
	 * This builds a throwaway notification with marker texts and inflates its default layout. The
	 * TextViews showing those markers then give the system's title and subtitle colours. Any
	 * failure is swallowed, and a colour not found then gets a fallback.
	 */
	static
	{
		try
		{
			NotificationCompat.Builder b = new NotificationCompat.Builder(DubstepOnline.context);
	        b.setContentTitle(TEXT_VIEW_TITLE_MARK);
	        b.setContentText(TEXT_VIEW_SUBTITLE_MARK);
	        Notification n = b.build();
	        
	        LinearLayout group = new LinearLayout(Resources.mAppContext);
			ViewGroup layout = (ViewGroup) n.contentView.apply(
					Resources.mAppContext, group);
			parseViewTree(layout);
			group.removeAllViews();
		}
		catch (Exception ex) {} // mask all exceptions
		// Colours that were not found fall back to dark text of a light notification theme.
		if (NotificationStyler.mTitleColors == null) NotificationStyler.mTitleColors = ColorStateList.valueOf(Color.BLACK);
		if (NotificationStyler.mSubtitleColors == null) NotificationStyler.mSubtitleColors = ColorStateList.valueOf(Color.GRAY);
	}
	
	private static ColorStateList mTitleColors;
	private static ColorStateList mSubtitleColors;
	
	/**
	 * Dark title text means a light background. For example, 0xFF333333 has 51 in every channel,
	 * so this returns true.
	 */
	public static boolean lightThemeUsed()
	{
		int title_color = mTitleColors.getDefaultColor();
		int red = Color.red(title_color);
		int green = Color.green(title_color);
		int blue = Color.blue(title_color);
		if (red < 127 && green < 127 && blue < 127) return true;
		else return false;
	}
	
	public static int getSubtitleColor()
	{
		return mSubtitleColors.getDefaultColor();
	}
	
	/**
	 * Depth-first walk. A later TextView carrying the same marker overwrites colours taken
	 * earlier.
	 */
	private static void parseViewTree(ViewGroup view_group)
	{
		int child_count = view_group.getChildCount();
		for(int i = 0; i < child_count; ++i)
		{
			View child = view_group.getChildAt(i);
			if (child instanceof TextView)
			{
				proceedTextView((TextView) child);
			}
			if (child instanceof ViewGroup)
			{
				parseViewTree((ViewGroup) child);
			}
		}
	}
	
	private static void proceedTextView(TextView text_view)
	{
		CharSequence text = text_view.getText();
		if (text == null) return;
		String string_text = text.toString();
		if (string_text.equals(TEXT_VIEW_TITLE_MARK))
		{
			mTitleColors = text_view.getTextColors();
			Log.e("Notifications", "Title colors: 0x" + Integer.toHexString(mTitleColors.getDefaultColor()));
		}
		else if (string_text.equals(TEXT_VIEW_SUBTITLE_MARK))
		{
			mSubtitleColors = text_view.getTextColors();
			Log.e("Notifications", "Subtitle colors: 0x" + Integer.toHexString(mSubtitleColors.getDefaultColor()));
		}
	}
	
	
	/**
	 * Reads the colours captured by the static block, or their fallbacks.
	 */
	public static void applyStyle(RemoteViews view)
	{
		view.setTextColor(R.id.notif_title, mTitleColors.getDefaultColor());
		view.setTextColor(R.id.notif_track_name, mSubtitleColors.getDefaultColor());
	}
}
