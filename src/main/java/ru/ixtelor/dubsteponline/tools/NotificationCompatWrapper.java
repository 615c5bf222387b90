/*
 * Builds a notification with a title, a tap intent and a small icon through NotificationCompat,
 * then assigns caller-supplied RemoteViews as the collapsed layout and, from Jelly Bean on, the
 * expanded one. The views are set after build(), replacing whatever layout the builder produced;
 * on older versions big_content is ignored.
 */
package ru.ixtelor.dubsteponline.tools;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import ru.ixtelor.dubsteponline.Resources;

public class NotificationCompatWrapper
{
	@SuppressLint("NewApi")
	public static Notification build(CharSequence title, PendingIntent intent, int icon_res,
			RemoteViews content, RemoteViews big_content)
	{
        NotificationCompat.Builder builder = new NotificationCompat.Builder(Resources.mAppContext);
        builder.setContentTitle(title);
        builder.setContentIntent(intent);
		builder.setSmallIcon(icon_res);
        Notification n = builder.build();
        n.contentView = content;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
        	n.bigContentView = big_content;
        }
        return n;
	}
}
