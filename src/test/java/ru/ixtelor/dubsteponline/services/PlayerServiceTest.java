/*
 * Opens the main screen the way the launcher does, takes the service intent it started, and
 * creates PlayerService from that intent through Robolectric's service controller. The test reads
 * the posted notification through the NotificationManager shadow and checks its channel name,
 * title and state text. It clicks the buttons of the expanded layout by inflating its RemoteViews.
 * Play/stop must toggle the player and switch the text between the station's current track and the
 * stopped label. Close must mark the app exiting, finish the activity and stop the service, and
 * the notification must be gone once the service is destroyed. Reopening with autoplay on must
 * start playing with no tap.
 */
package ru.ixtelor.dubsteponline.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import ru.ixtelor.dubsteponline.NoiseApp;
import unnamed.MainScreen;
import unnamed.NoisePlayer;
import unnamed.NotificationHelper;
import unnamed.Preferences;
import unnamed.R;
import unnamed.StationTest;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest extends StationTest {
    private final Application app = NoiseApp.instance;
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);
    private Activity activity;

    /** The app opens as the launcher does; the service it starts is created as Android would. */
    private ServiceController<PlayerService> open() {
        activity = MainScreen.openHelpSeen();
        // The intent is the one the shadow application recorded when MainActivity started the
        // service on opening.
        Intent intent = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(PlayerService.class, intent).create();
    }

    private Notification notification() {
        return shadowOf(manager).getNotification(PlayerService.NOTIFICATION_ID);
    }

    private String text() {
        // String.valueOf turns a missing text into the string "null" rather than throwing, so
        // equals comparisons inside waitFor still work.
        return String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private void press(int id) {
        // RemoteViews.apply inflates the expanded layout into a new view tree. Clicking a button
        // there is expected to fire the action set on it.
        notification().bigContentView.apply(app, new FrameLayout(app)).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationButtonsPlayStopAndClose() throws Exception {
        ServiceController<PlayerService> service = open();
        assertEquals(app.getString(R.string.label_notification_channel_label_player),
                manager.getNotificationChannel(NotificationHelper.CHANNEL_ID).getName());
        assertEquals(app.getString(R.string.app_name), notification().extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.player_state_stopped), text());

        press(R.id.notif_play_stop_btn);
        // Playing counts only once the notification's text equals the station's current track.
        waitFor(() -> NoisePlayer.isPlaying() && station.nowPlaying().equals(text()), 20000);
        press(R.id.notif_play_stop_btn);
        waitFor(() -> NoisePlayer.isStopped() && app.getString(R.string.player_state_stopped).equals(text()), 20000);

        press(R.id.notif_close_btn);
        assertTrue(NoiseApp.isExiting());
        assertTrue(activity.isFinishing());
        assertEquals(PlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // destroy runs the service's onDestroy, after which the notification must be gone.
        service.destroy();
        assertNull(notification());

        // opened again, the app starts the service again; with autoplay on, it plays by itself
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(Preferences.AUTOPLAY, true).commit();
        service = open();
        // Opening again must clear the exiting flag that close set.
        assertFalse(NoiseApp.isExiting());
        waitFor(NoisePlayer::isPlaying, 20000);
        service.destroy();
    }
}
