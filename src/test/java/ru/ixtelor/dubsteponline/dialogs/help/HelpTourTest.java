/*
 * Walks the first-run help tour on a fresh MainActivity. The first overlay leads to the main-menu
 * overlay, whose next button appears only once the drawer is open. That leads to the finger-menu
 * overlay, whose next button appears only after a touch down and up, and then to the final
 * overlay, which closes by itself. Before the tour is seen, media broadcasts must neither start
 * playback nor the service. Finishing the tour marks the help seen and starts PlayerService. A
 * restart then shows no tour, and after the preference is reset, Skip on the first overlay also
 * marks it seen and starts the service.
 */
package ru.ixtelor.dubsteponline.dialogs.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import ru.ixtelor.dubsteponline.NoiseApp;
import ru.ixtelor.dubsteponline.activities.MainActivity;
import ru.ixtelor.dubsteponline.controls.help.LongPressRing;
import ru.ixtelor.dubsteponline.services.NoisyControlsReceiver;
import ru.ixtelor.dubsteponline.services.PlayerService;
import ru.ixtelor.dubsteponline.services.RemoteControlEventReceiver;
import unnamed.NoisePlayer;
import unnamed.R;

@RunWith(RobolectricTestRunner.class)
public class HelpTourTest {
    private final Application app = NoiseApp.instance;
    private MainActivity activity;

    /**
     * Advances the main looper's clock by ms and runs everything that falls due.
     */
    private static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Lets 100 ms of looper time pass, then returns the first fragment of the class that is
     * currently added, or null.
     */
    private <T extends Fragment> T shown(Class<T> cls) {
        run(100);
        for (Fragment fragment : activity.getFragmentManager().getFragments())
            if (cls.isInstance(fragment) && fragment.isAdded())
                return cls.cast(fragment);
        return null;
    }

    /**
     * Builds a new MainActivity and takes it through setup to the resumed state, replacing the
     * field.
     */
    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Pops the next service start recorded by the shadow application, so each call consumes one
     * start. Returns null when none is left.
     */
    private String startedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The finger menu moves between its states as it is drawn. */
    private static void touchAndDraw(View watcher, View menu, int action) {
        // The touch lands at (50, 50) in the watcher with down time 0. A second of looper time
        // passes, and then a draw into a 1x1 bitmap lets the menu advance.
        watcher.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 50, 50, 0));
        run(1000);
        menu.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void tourEndsSeenAndStartsTheService() {
        // the finger-menu demo loops for ever: frames only as the clock moves
        ShadowChoreographer.setPaused(true);
        start();
        FirstWordsHelpDialog first = shown(FirstWordsHelpDialog.class);
        assertNotNull(first);

        // until the tour is seen, the notification's buttons and media keys are ignored
        app.sendBroadcast(new Intent(PlayerService.ACTION_PLAY).setClass(app, NoisyControlsReceiver.class));
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app, RemoteControlEventReceiver.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        run(100);
        // A notification play action and a media play/pause key were both sent, yet the player
        // must still be stopped and no service started.
        assertTrue(NoisePlayer.isStopped());
        assertNull(startedService());

        first.getView().findViewById(R.id.help_overlay_next_btn).performClick();
        MainMenuHelpDialog mainMenu = shown(MainMenuHelpDialog.class);
        View next = mainMenu.getView().findViewById(R.id.help_overlay_next_btn);
        assertEquals(View.INVISIBLE, next.getVisibility());
        ((DrawerLayout) mainMenu.getView()).openDrawer(Gravity.LEFT, false);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();

        FingerMenuHelpDialog finger = shown(FingerMenuHelpDialog.class);
        View watcher = finger.getView();
        next = watcher.findViewById(R.id.help_overlay_next_btn);
        View menu = watcher.findViewById(R.id.finger_menu_overlay);
        assertEquals(View.INVISIBLE, next.getVisibility());
        touchAndDraw(watcher, menu, MotionEvent.ACTION_DOWN);
        touchAndDraw(watcher, menu, MotionEvent.ACTION_UP);
        assertEquals(View.VISIBLE, next.getVisibility());
        // the demo stopped where it was, its ring still opaque, and fades out as a whole
        assertEquals(1f, ((LongPressRing) watcher.findViewById(R.id.help_overlay_finger_long_press_ring)).ringAlpha, 0f);
        next.performClick();

        // Reaching the final overlay is what marks the help seen and starts the service. 5 s of
        // looper time later, the overlay must have closed itself.
        assertNotNull(shown(FinalWordsHelpDialog.class));
        assertTrue(FirstWordsHelpDialog.isHelpSeen());
        assertEquals(PlayerService.class.getName(), startedService());
        run(5000);
        assertNull(shown(FinalWordsHelpDialog.class));

        start();
        // A new activity after the tour must not show the first overlay.
        assertNull(shown(FirstWordsHelpDialog.class));

        // Skip on the first overlay marks the tour seen as well
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(FirstWordsHelpDialog.PREF_SHOW_HELP_SEQUENCE, true).commit();
        // The preference above was set back to true, so this start shows the tour again.
        start();
        first = shown(FirstWordsHelpDialog.class);
        first.getView().findViewById(R.id.help_overlay_skip_btn).performClick();
        // A second of looper time lets the skip finish before the flag and the service start are
        // checked.
        run(1000);
        assertTrue(FirstWordsHelpDialog.isHelpSeen());
        assertEquals(PlayerService.class.getName(), startedService());
        assertNull(shown(FirstWordsHelpDialog.class));
    }
}
