package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RemoteViews;

import ru.ixtelor.dubsteponline.NoiseApp;
import ru.ixtelor.dubsteponline.services.NoisyControlsReceiver;
import ru.ixtelor.dubsteponline.services.PlayerService;

/**
 * Builds the player's notification: custom collapsed and expanded views with the art, the text
 * and buttons that send the PlayerService actions to NoisyControlsReceiver. Also gives the theme
 * colour that views are tinted with.
 */
public class NotificationHelper {
    public static final String CHANNEL_ID = "player";

    private final NotificationManager notificationManager;

    public NotificationHelper(NotificationManager notificationManager) {
        this.notificationManager = notificationManager;
    }

    /** The colour the screens are tinted with now. */
    public static int getThemeId() {
        return ThemeColors.currentColor();
    }

    public static int getThemeColor() {
        return ThemeColors.currentColor();
    }

    //Main image
    public static Bitmap retrieveArtImage(boolean is_stopped) {
        Bitmap low_album_art = null;
        if (!is_stopped) {
            Track track = NoisePlayer.getTrackInfo();
            low_album_art = track == null ? null : track.getArt();
        }
        if (low_album_art == null) {
            low_album_art = BitmapFactory.decodeResource(NoiseApp.instance.getResources(), Resources2.Drawable2.notify_no_art);
        }
        return rescaleArtForNotify(low_album_art, 160);
    }

    public static Bitmap rescaleArtForNotify(Bitmap src, int size) {
        if (src == null) {
            return null;
        }

        float origWidth = src.getWidth();
        float origHeight = src.getHeight();
        float max = Math.max(origWidth, origHeight);

        if (max > size) {
            // Scales the longer side down to size, e.g. 800x600 with size 200 gives 200x150.
            // Bitmaps that already fit are returned as they are, not copied.
            float ratio = size / max;
            return Bitmap.createScaledBitmap(src, (int)(origWidth * ratio), (int)(origHeight * ratio), true);
        }
        else {
            return src;
        }
    }

    /**
     * A broadcast of the action to NoisyControlsReceiver. Each action has its own request code,
     * so rebuilding the views updates the same PendingIntents.
     */
    private static PendingIntent action(String action, int requestCode) {
        Context context = NoiseApp.instance;
        Intent intent = new Intent(action);
        intent.setClass(context, NoisyControlsReceiver.class);
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * A view of the layout with the title, the track, the art, and the play or stop and the close
     * buttons, which both layouts have.
     */
    private static RemoteViews buildNotifyView(int layout, String title, String track_name, boolean is_stopped, Bitmap art) {
        RemoteViews remote_views = new RemoteViews(NoiseApp.instance.getPackageName(), layout);
        remote_views.setTextViewText(Resources2.Id.notif_title, title);
        remote_views.setTextViewText(Resources2.Id.notif_track_name, track_name);
        remote_views.setImageViewBitmap(Resources2.Id.notif_image, art);
        // Sends PLAY while stopped and STOP while playing.
        remote_views.setImageViewResource(Resources2.Id.notif_play_stop_btn, is_stopped ? Resources2.Drawable2.notify_play : Resources2.Drawable2.notify_stop);
        remote_views.setOnClickPendingIntent(Resources2.Id.notif_play_stop_btn, is_stopped ? action(PlayerService.ACTION_PLAY, 1) : action(PlayerService.ACTION_STOP, 1));
        remote_views.setOnClickPendingIntent(Resources2.Id.notif_close_btn, action(PlayerService.ACTION_CLOSE, 2));
        return remote_views;
    }

    public static RemoteViews buildNotifyExpanded(String title, String track_name, boolean is_stopped, Bitmap art) {
        RemoteViews expanded = buildNotifyView(Resources2.Layout.notification_expanded, title, track_name, is_stopped, art);
        expanded.setImageViewBitmap(Resources2.Id.notif_back_image, art);
        expanded.setOnClickPendingIntent(Resources2.Id.notif_like_btn, action(PlayerService.ACTION_LIKE, 3));
        expanded.setOnClickPendingIntent(Resources2.Id.notif_dislike_btn, action(PlayerService.ACTION_DISLIKE, 4));

        // Like and dislike look as on the main screen: disabled unless the track may be voted on,
        // the chosen one active after a vote.
        int like = Resources2.Drawable2.notify_like, dislike = Resources2.Drawable2.notify_dislike;
        if (is_stopped || !LikesManager.isAllowed()) {
            like = Resources2.Drawable2.img_thumbs_up_disabled;
            dislike = Resources2.Drawable2.img_thumbs_down_disabled;
        } else if (LikesManager.getReaction() == LikesManager.STATE_UP) {
            like = Resources2.Drawable2.img_thumbs_up_active;
            dislike = Resources2.Drawable2.img_thumbs_down_disabled;
        } else if (LikesManager.getReaction() == LikesManager.STATE_DOWN) {
            like = Resources2.Drawable2.img_thumbs_up_disabled;
            dislike = Resources2.Drawable2.img_thumbs_down_active;
        }
        expanded.setImageViewResource(Resources2.Id.notif_like_btn, like);
        expanded.setImageViewResource(Resources2.Id.notif_dislike_btn, dislike);
        return expanded;
    }

    /**
     * The notification with the app name as title and text as the line below it. isStopped picks
     * the play or the stop button.
     */
    public Notification build(String title, String text, PendingIntent contentIntent, int smallIcon, boolean isStopped) {
        Context context = NoiseApp.instance;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(Resources2.Strings.label_notification_channel_label_player),
                    NotificationManager.IMPORTANCE_LOW));
        }
        Bitmap art = retrieveArtImage(isStopped);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID)
                : new Notification.Builder(context);
        return builder
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setSmallIcon(smallIcon)
                .setOngoing(true)
                .setCustomContentView(buildNotifyView(Resources2.Layout.notification, title, text, isStopped, art))
                .setCustomBigContentView(buildNotifyExpanded(title, text, isStopped, art))
                .build();
    }
}
