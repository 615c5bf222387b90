/*
 * Fetches a remote version number as text and, if it is higher than the app's own formatted
 * version, posts a notification that opens the app's store page. checkForUpdates starts the
 * download, and its listener calls notifyAboutUpdate, which reads Resources.mAppContext, so that
 * context must already be set.
 */
package ru.ixtelor.dubsteponline.tools;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import ru.ixtelor.dubsteponline.DubstepOnline;
import ru.ixtelor.dubsteponline.R;
import ru.ixtelor.dubsteponline.Resources;

public class UpdateChecker {
	public static void checkForUpdates(){
		HttpDownloader.getPage("http://version-host.example/files/version_new.txt", new HttpDownloader.OnResultListener() {
			@Override
			public void onResult(String text) {
				// Stays 0 if the reply is not an integer, such as "abc", so no update is reported
				// unless the installed version is negative.
				int version=0;
				try {
					version = Integer.parseInt(text);
				} catch (Throwable e) {
				}
				// Any failure while reading the installed version or posting the notification is
				// swallowed silently.
				try{
					int now_version=Resources.getFormattedVersion();
					if(version>now_version)
						notifyAboutUpdate();
				}catch(Throwable e){}
			}
		});
	}

	private static void notifyAboutUpdate(){
		Context c=Resources.mAppContext;
		NotificationManager nm=(NotificationManager)Resources.mAppContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=ru.ixtelor.dubsteponline"));

		NotificationCompat.Builder builder=new NotificationCompat.Builder(DubstepOnline.context);
		builder.setContentTitle(c.getText(R.string.app_name));
		builder.setContentText(c.getText(R.string.new_ver));
		builder.setContentIntent(PendingIntent.getActivity(c, 0, intent, 0));
		builder.setSmallIcon(R.drawable.ic_stat_noisefmlogo);

		// The fixed id 123 makes a later check replace the earlier notification instead of adding
		// a second one.
		nm.notify(123, builder.build());
	}
}
