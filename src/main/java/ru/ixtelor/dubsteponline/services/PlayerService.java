/*
 * Keeps a foreground notification that shows the player's status text. onCreate puts the service
 * in the foreground, may start playback, and subscribes to player events. Those events and
 * configuration changes rebuild the notification on the misc background queue through
 * updateNotification. onDestroy drops both the notification and the subscription.
 */
package ru.ixtelor.dubsteponline.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.text.TextUtils;

import ru.ixtelor.dubsteponline.NoiseApp;
import ru.ixtelor.dubsteponline.activities.MainActivity;
import ru.ixtelor.dubsteponline.multithreading.MT;

import unnamed.Log;
import unnamed.NoisePlayer;
import unnamed.NotificationHelper;
import androidx.annotation.Nullable;
import unnamed.PlayerEvents;
import unnamed.Preferences;
import unnamed.R;
import unnamed.StatusDisplay;
import unnamed.TaskBody;
import unnamed.Track;

/**
 * The service responsible for:
 * - display and manage notification
 * - keep the 'foreground' status, so OS doesn't kill the app
 */
public class PlayerService extends Service {
    public final static String TAG = "PlayerService";
    public static final String ACTION_PLAY = "ru.ixtelor.dubsteponline.PLAY";
    public static final String ACTION_STOP = "ru.ixtelor.dubsteponline.STOP";
    public static final String ACTION_LIKE = "ru.ixtelor.dubsteponline.LIKE";
    public static final String ACTION_DISLIKE = "ru.ixtelor.dubsteponline.DISLIKE";
    public static final String ACTION_CLOSE = "ru.ixtelor.dubsteponline.CLOSE";

    public NotificationManager notificationManager;
    /**
     * A string resource id is reused as the notification id. Because startForeground and notify
     * use the same id, each update replaces the foreground notification instead of adding a second
     * one.
     */
    public static final int NOTIFICATION_ID = R.string.app_name;
    public PlayerEvents.PlayerEventListener listener;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null means clients can't bind; the service can only be started.
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Redraws the notification with the current status whenever the device configuration
        // changes.
        updateNotification(StatusDisplay.getStatusText());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.info(TAG, "Service started");

        // This is set before the listener is registered, because the listener's update tasks call
        // notify on this manager.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        startForeground(NOTIFICATION_ID, buildNotification(StatusDisplay.getStatusText()));

        if(Preferences.getBoolean(Preferences.AUTOPLAY)) {
            Log.info(TAG, "Autoplay is enabled");
            NoisePlayer.start();
        }
        listener = new PlayerEvents.PlayerEventListener() {
            @Override
            public void onEvent(int eventType, Object... args) {
                if (NoiseApp.isExiting())
                    return;

                // refresh the notification only for the event types registered below
                switch (eventType) {
                    default:
                        return;
                    case 1:
                    case 2:
                    case 4:
                    case 5:
                        updateNotification(StatusDisplay.getStatusText());
                }
            }
        };
        // Subscribes to event types 1, 4, 5 and 2. The switch above must list the same numbers, or
        // a type added here would be delivered but never refresh the notification.
        PlayerEvents.addListener(listener, 1, 4, 5, 2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the notification when the service leaves the foreground state.
        stopForeground(true);
        Log.info(TAG, "Service stopped");
        PlayerEvents.removeListener(listener);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // If we get killed, after returning from here, don't restart
        return START_NOT_STICKY;
    }

    public final Notification buildNotification(String text) {
        // The player's stopped state picks the play or the stop button.
        boolean isStopped = NoisePlayer.isStopped();

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        String title = getText(R.string.app_name).toString();
        String message = text;
        // An empty or null status text falls back to the current track's title. If there is no
        // track info, the message is null.
        if (TextUtils.isEmpty(message)) {
            Track track = NoisePlayer.getTrackInfo();
            message = track == null ? null : track.getTitle();
        }

        NotificationHelper builder = new NotificationHelper(notificationManager);
        return builder.build(title, message, pendingIntent, R.drawable.notify_logo, isStopped);
    }

    public final void updateNotification(final String text) {
        // Building and posting happen on the misc queue, so event listeners and
        // onConfigurationChanged return without doing that work. text is captured at the moment of
        // the call.
        MT.post(MT.QUEUE_MISC, new TaskBody() {
            @Override
            public void execute() {
                Notification notification = buildNotification(text);
                notificationManager.notify(NOTIFICATION_ID, notification);
            }
        });
    }
}
