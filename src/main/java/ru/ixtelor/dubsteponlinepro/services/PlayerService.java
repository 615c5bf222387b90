/*
 * Foreground service that keeps a notification showing the current track and whether playback is
 * stopped. onCreate goes foreground with the first notification, optionally starts playback, and
 * subscribes a listener that rebuilds the notification on analytics events 1, 2, 4 and 5.
 * onDestroy leaves the foreground and unsubscribes that same listener. Later updates are built on
 * the "misc" executor and posted under NOTIFICATION_ID, replacing the notification shown by
 * startForeground. The ACTION_ constants are what NoisyControlsReceiver matches incoming intents
 * against.
 */
package ru.ixtelor.dubsteponlinepro.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.text.TextUtils;

import ru.ixtelor.dubsteponlinepro.NoiseApp;
import ru.ixtelor.dubsteponlinepro.R;
import ru.ixtelor.dubsteponlinepro.activities.MainActivity;
import ru.ixtelor.dubsteponlinepro.data.DataManager;
import ru.ixtelor.dubsteponlinepro.multithreading.MT;
import ru.ixtelor.dubsteponlinepro.utils.Analytics;

import unnamed.NotificationBuilder;
import androidx.annotation.Nullable;
import unnamed.Settings;
import unnamed.Task;
import unnamed.Track;
import unnamed.Logger;

public class PlayerService extends Service
{
    private static final String TAG = "PlayerService";

    // Actions
    public static final String ACTION_PLAY = "ru.ixtelor.dubsteponline.PLAY";
    public static final String ACTION_STOP = "ru.ixtelor.dubsteponline.STOP";
    public static final String ACTION_LIKE = "ru.ixtelor.dubsteponline.LIKE";
    public static final String ACTION_DISLIKE = "ru.ixtelor.dubsteponline.DISLIKE";
    public static final String ACTION_CLOSE = "ru.ixtelor.dubsteponline.CLOSE";
    
    // Notification
    private static final int NOTIFICATION_ID = R.string.app_name;
    
    /**
     * This is set in onCreate. updateNotification depends on it, so it must not run before the
     * service is created.
     */
    private NotificationManager notificationManager;
    
    /**
     * The listener is kept so that onDestroy can unsubscribe the exact object that was subscribed.
     */
    private Analytics.EventListener listener;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(TAG, "Service started");

        notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);

        // The notification manager is fetched first because buildNotification passes it to
        // NotificationBuilder.
        startForeground(NOTIFICATION_ID, buildNotification(DataManager.getTrackName()));
        
        if (Settings.getBoolean("autoplay_at_app_start")) {
            Logger.info(TAG, "Autoplay is enabled");
            ru.ixtelor.dubsteponlinepro.audio.AudioRouter.play();
        }

        // Refresh the notification on player events 1, 2, 4 and 5
        Analytics.subscribe(listener = new Analytics.EventListener() {
            @Override
            public void onEvent(int eventId, Object... args) {
                // Once the app is pseudo-closed, events no longer redraw the notification.
                if (NoiseApp.isPseudoClosed()) {
                    return;
                }
                if (eventId == 1
                        || eventId == 2
                        || eventId == 4
                        || eventId == 5) {
                    updateNotification(DataManager.getTrackName());
                }
            }
        }, 1,
                4,
                5,
                2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Passing true also removes the foreground notification.
        stopForeground(true);

        Logger.info(TAG, "Service stopped");

        Analytics.unsubscribe(listener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_NOT_STICKY tells the system not to recreate the service after it is killed unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilding re-reads resources such as the app name under the new configuration.
        updateNotification(DataManager.getTrackName());
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Notification buildNotification(String trackName) {
        // The stopped state is read when the notification is built, so each rebuild reflects the
        // router at that moment.
        boolean isStopped = ru.ixtelor.dubsteponlinepro.audio.AudioRouter.isStopped();
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // A null or empty name falls back to the current track's name. If there is no track, the
        // name stays null.
        if (TextUtils.isEmpty(trackName)) {
            Track track = ru.ixtelor.dubsteponlinepro.audio.AudioRouter.getCurrentTrack();
            trackName = track == null ? null : track.getName();
        }
        return new NotificationBuilder(notificationManager)
            .build(getText(R.string.app_name).toString(),
                    trackName,
                    PendingIntent.getActivity(this, 0, intent, 0),
                    R.drawable.ic_dsp_logo,
                    isStopped);
    }
    
    public final void updateNotification(final String trackName) {
        // The notification is built and posted off the caller's thread. trackName is captured as
        // final for the task.
        MT.execute("misc", new Task() {
            @Override public void run() {
                Notification notification = buildNotification(trackName);
                notificationManager.notify(NOTIFICATION_ID, notification);
            }
        });
    }
}
