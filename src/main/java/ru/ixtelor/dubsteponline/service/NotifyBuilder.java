package ru.ixtelor.dubsteponline.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.image.effects.Effects;

import ru.ixtelor.dubsteponline.DubstepOnline;
import ru.ixtelor.dubsteponline.R;
import ru.ixtelor.dubsteponline.Resources;
import ru.ixtelor.dubsteponline.service.like.LikesManager;
import ru.ixtelor.dubsteponline.tools.AlbumArt;
import ru.ixtelor.dubsteponline.tools.NotificationStyler;

public class NotifyBuilder {

    /**
     * Dark logo on a light notification theme, light logo otherwise, so the fallback icon
     * contrasts with the background.
     */
    private static int getNotifyLogoRes() {
        return NotificationStyler.lightThemeUsed() ? R.drawable.notify_logo_dark : R.drawable.notify_logo_light;
    }

    //Main image
    public static Bitmap retrieveArtImage(boolean is_stopped, boolean big) {
        Bitmap low_album_art = null;
        if (!is_stopped) {
            low_album_art = AlbumArt.getAvailableArt();
        }
        if (low_album_art == null) {
            if (big) {
                low_album_art = BitmapFactory.decodeResource(DubstepOnline.context.getResources(), R.drawable.notify_logo_light);
            } else {
                low_album_art = colorizeBitmap(getNotifyLogoRes());
            }
        }
        return Resources.rescaleArtForNotify(low_album_art, 160);
    }

    //Blurred continuation
    public static Bitmap retrieveArtBackImage(boolean is_stopped) {
        Bitmap low_art_back = null;
        if (!is_stopped) {
            low_art_back = AlbumArt.getAvailableArt();
        }
        if (low_art_back == null) {
            low_art_back = DubstepOnline.mDefaultBackImage;
        }

        low_art_back = Resources.rescaleArtForNotify(low_art_back, 64);
        // The return value is ignored, and the bitmap passed in is the one returned.
        Effects.applyBlur(low_art_back, 4, low_art_back.getWidth(), low_art_back.getHeight());
        return low_art_back;
    }

    /**
     * Gives every pixel of the drawable the subtitle color but keeps each pixel's own alpha, so
     * the icon's shape survives as a mask.
     */
    private static Bitmap colorizeBitmap(int src_res) {
        int color_rgb = NotificationStyler.getSubtitleColor();
        int color_a = Color.alpha(color_rgb);
        int color_r = Color.red(color_rgb);
        int color_g = Color.green(color_rgb);
        int color_b = Color.blue(color_rgb);
        // Flattens the color's alpha onto white: channel = c * a + 255 * (1 - a). A red value of 0
        // at alpha 128 (factor about 0.502) becomes about 127.
        float alpha_factor = (float) color_a / 255.0f;
        color_r = (int) (color_r * alpha_factor + (1.0f - alpha_factor) * 255);
        color_g = (int) (color_g * alpha_factor + (1.0f - alpha_factor) * 255);
        color_b = (int) (color_b * alpha_factor + (1.0f - alpha_factor) * 255);
        // Alpha 0 here, so OR-ing into a pixel leaves that pixel's top byte (its alpha) unchanged.
        color_rgb = Color.argb(0, color_r, color_g, color_b);
        Bitmap bitmap = BitmapFactory.decodeResource(Resources.mAppContext.getResources(), src_res);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            int pix = pixels[i];
            pixels[i] = (pix & 0xff000000) | color_rgb;
        }
        // A decoded resource bitmap is normally immutable. The ARGB_8888 copy is mutable and can
        // take setPixels. The pixels were read from the original before copying.
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return bitmap;
    }

    @SuppressLint("NewApi")
    public static RemoteViews buildNotifyCollapsed(String track_name, boolean is_stopped, Bitmap art) {
        String package_name = Resources.mAppContext.getPackageName();
        RemoteViews remote_views = new RemoteViews(package_name, R.layout.custom_notification);
        Intent play_state_action_;
        Intent close_action_;
        PendingIntent play_state_action;
        PendingIntent close_action;
        remote_views.setTextViewText(R.id.notif_track_name, track_name);
        remote_views.setImageViewBitmap(R.id.notif_image, art);
        // On API 11 to 15 the play/stop container is hidden and no click handlers are set. Below
        // API 11 neither branch runs, so the layout keeps its defaults with no handlers.
        if (Build.VERSION.SDK_INT < 16 && Build.VERSION.SDK_INT >= 11) {
            remote_views.setViewVisibility(R.id.notif_stop_btn_container, View.GONE);
        } else if (Build.VERSION.SDK_INT >= 16) {
            // Sends PLAY while stopped and STOP while playing. setPackage limits delivery to
            // receivers in this app.
            play_state_action_ = new Intent(is_stopped ? "modi.dubsteponline.PLAY" : "modi.dubsteponline.STOP");
            play_state_action_.setPackage(package_name);
            close_action_ = new Intent("modi.dubsteponline.CLOSE");
            close_action_.setPackage(package_name);
            // Request codes 1 to 4 are shared with the expanded layout. With FLAG_UPDATE_CURRENT,
            // rebuilding either view reuses the existing PendingIntent for the same code and
            // action.
            play_state_action = PendingIntent.getBroadcast(Resources.mAppContext, 1, play_state_action_, PendingIntent.FLAG_UPDATE_CURRENT);
            close_action = PendingIntent.getBroadcast(Resources.mAppContext, 2, close_action_, PendingIntent.FLAG_UPDATE_CURRENT);
            remote_views.setImageViewBitmap(R.id.notif_play_stop_btn, colorizeBitmap(is_stopped ? R.drawable.notify_play : R.drawable.notify_stop));
            remote_views.setOnClickPendingIntent(R.id.notif_play_stop_btn, play_state_action);
            remote_views.setOnClickPendingIntent(R.id.notif_close_btn, close_action);
            remote_views.setImageViewBitmap(R.id.notif_close_btn, colorizeBitmap(R.drawable.notify_close));
        }
        return remote_views;
    }

    @SuppressLint("NewApi")
    public static RemoteViews buildNotifyExpanded(String track_name, boolean is_stopped, Bitmap art, Bitmap art_back) {
        String package_name = Resources.mAppContext.getPackageName();
        RemoteViews remote_views = new RemoteViews(package_name, R.layout.custom_notification_expanded);
        remote_views.setTextViewText(R.id.notif_track_name, track_name);
        remote_views.setImageViewBitmap(R.id.notif_image, art);
        remote_views.setImageViewBitmap(R.id.notif_back_image, art_back);

        // Same play/stop and close broadcasts as the collapsed view. Here the buttons use fixed
        // drawables instead of tinted bitmaps.
        Intent play_state_action_ = new Intent(is_stopped ? "modi.dubsteponline.PLAY" : "modi.dubsteponline.STOP");
        play_state_action_.setPackage(package_name);
        Intent close_action_ = new Intent("modi.dubsteponline.CLOSE");
        close_action_.setPackage(package_name);
        PendingIntent play_state_action = PendingIntent.getBroadcast(Resources.mAppContext, 1, play_state_action_, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent close_action = PendingIntent.getBroadcast(Resources.mAppContext, 2, close_action_, PendingIntent.FLAG_UPDATE_CURRENT);

        remote_views.setImageViewResource(R.id.notif_play_stop_btn, is_stopped ? R.drawable.img_play_button : R.drawable.img_pause_button);
        remote_views.setOnClickPendingIntent(R.id.notif_play_stop_btn, play_state_action);
        remote_views.setOnClickPendingIntent(R.id.notif_close_btn, close_action);

        Intent like_action_ = new Intent("modi.dubsteponline.LIKE");
        like_action_.setPackage(package_name);
        Intent dislike_action_ = new Intent("modi.dubsteponline.DISLIKE");
        dislike_action_.setPackage(package_name);

        PendingIntent like_action = PendingIntent.getBroadcast(Resources.mAppContext, 3, like_action_, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent dislike_action = PendingIntent.getBroadcast(Resources.mAppContext, 4, dislike_action_, PendingIntent.FLAG_UPDATE_CURRENT);
        remote_views.setOnClickPendingIntent(R.id.notif_like_btn, like_action);
        remote_views.setOnClickPendingIntent(R.id.notif_dislike_btn, dislike_action);

        // While the server disallows voting, both thumbs show as disabled whatever was done
        // before. A performed action other than the three constants leaves the layout's default
        // images.
        if (!LikesManager.isActionAllowed()) {
            remote_views.setImageViewResource(R.id.notif_like_btn, R.drawable.img_thumbs_up_disabled);
            remote_views.setImageViewResource(R.id.notif_dislike_btn, R.drawable.img_thumbs_down_disabled);
        } else {
            int performed_action = LikesManager.getPerformedAction();
            switch (performed_action) {
                case LikesManager.PERFORMED_ACTION_DISLIKED: {
                    remote_views.setImageViewResource(R.id.notif_like_btn, R.drawable.img_thumbs_up_disabled);
                    remote_views.setImageViewResource(R.id.notif_dislike_btn, R.drawable.img_thumbs_down_active);
                    break;
                }
                case LikesManager.PERFORMED_ACTION_LIKED: {
                    remote_views.setImageViewResource(R.id.notif_like_btn, R.drawable.img_thumbs_up_active);
                    remote_views.setImageViewResource(R.id.notif_dislike_btn, R.drawable.img_thumbs_down_disabled);
                    break;
                }
                case LikesManager.PERFORMED_ACTION_NONE: {
                    remote_views.setImageViewResource(R.id.notif_like_btn, R.drawable.img_thumbs_up_normal);
                    remote_views.setImageViewResource(R.id.notif_dislike_btn, R.drawable.img_thumbs_down_normal);
                    break;
                }
            }
        }
        return remote_views;
    }

    /**
     * Only the track name is replaced. The expanded view exists from API 16 and may be null even
     * there.
     */
    @SuppressLint("NewApi")
    public static void setCustomDescription(Notification n, String text) {
        n.contentView.setTextViewText(R.id.notif_track_name, text);
        if (Build.VERSION.SDK_INT >= 16 && n.bigContentView != null) {
            n.bigContentView.setTextViewText(R.id.notif_track_name, text);
        }
    }
}
