/*
 * Opens the main screen with the help tour already seen and opens the side menu with a simulated
 * edge swipe. It checks that back closes the menu without finishing the activity. It then taps
 * each social button, the settings item, the about dialog's site button and exit, reading each
 * started intent from the application's shadow. Time moves only when the main looper is idled, so
 * each step is followed by explicit idling, and the drawer's motion is stepped by hand.
 */
package ru.ixtelor.dubsteponline.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.ixtelor.dubsteponline.NoiseApp;
import ru.ixtelor.dubsteponline.dialogs.AboutDialog;
import unnamed.MainScreen;
import unnamed.R;

@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {
    private MainActivity activity;

    /**
     * Moves the main looper's clock forward by ms, running every task and delayed message that
     * falls due in that span.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * x is a fraction of the window width, and y is fixed at mid-height. All events of one gesture
     * must share the same down time, which is why the caller passes it in.
     */
    private void touch(int action, long down, float x) {
        View screen = activity.getWindow().getDecorView();
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x * screen.getWidth(), screen.getHeight() / 2f, 0);
        screen.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger rightwards from 64 px: inside the drawer's 96 dp edge zone, past the default 20 dp. */
    private void swipe() {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, 0.2f);
        // Ten moves of 0.07 of the width each, 16 ms apart, carry the finger from 0.2 to 0.9, the
        // point where ACTION_UP lands.
        for (int i = 1; i <= 10; i++) {
            idle(16);
            touch(MotionEvent.ACTION_MOVE, down, 0.2f + i * 0.07f);
        }
        touch(MotionEvent.ACTION_UP, down, 0.9f);
        settle();
    }

    /** The drawer moves as it is drawn, frame by frame; nothing draws here, so the test does. */
    private void settle() {
        // Sixty 16 ms steps give the drawer about a second of frames. Each computeScroll call
        // advances its scroller by one step.
        for (int i = 0; i < 60; i++) {
            idle(16);
            activity.binding.drawer.computeScroll();
        }
    }

    /** Taps the view, returns the activity it started. */
    private Intent tap(View view) {
        view.performClick();
        // Runs pending main-looper work without moving the clock, so anything the click posted is
        // done before the started intent is read.
        idle(0);
        return shadowOf(NoiseApp.instance).getNextStartedActivity();
    }

    @Test
    public void edgeSwipeOpensTheMenuAndItsItemsDoTheirJobs() {
        activity = MainScreen.openHelpSeen();
        idle(100);
        swipe();
        assertTrue(activity.binding.drawer.isDrawerOpen(Gravity.LEFT));
        // Back with the drawer open should only close it, and the activity must stay alive.
        activity.onBackPressed();
        settle();
        assertFalse(activity.binding.drawer.isDrawerOpen(Gravity.LEFT));
        assertFalse(activity.isFinishing());

        swipe();
        // links and ids are paired by index: the button at ids[i] must open links[i].
        String[] links = {"https://vk.com/example_radio", "https://t.me/example_radio", "https://www.youtube.com/c/ExampleRadio"};
        int[] ids = {R.id.menu_social_button_vk, R.id.menu_social_button_tg, R.id.menu_social_button_yt};
        for (int i = 0; i < ids.length; i++) {
            Intent intent = tap(activity.findViewById(ids[i]));
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(links[i], intent.getDataString());
        }
        assertEquals(SettingsActivity.class.getName(), tap(activity.findViewById(R.id.main_menu_settings)).getComponent().getClassName());

        tap(activity.findViewById(R.id.main_menu_about));
        AboutDialog about = (AboutDialog) activity.getFragmentManager().findFragmentByTag(AboutDialog.DIALOG_TAG);
        assertNotNull(about);
        assertEquals("https://radio.example", tap(about.getView().findViewById(R.id.btn_official_site)).getDataString());

        // Exit is expected both to finish the activity and to set the app-wide exiting flag.
        tap(activity.findViewById(R.id.main_menu_exit));
        assertTrue(activity.isFinishing());
        assertTrue(NoiseApp.isExiting());
    }
}
