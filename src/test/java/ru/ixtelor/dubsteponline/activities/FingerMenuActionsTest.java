/*
 * Checks that the long-press finger menu acts on the track that is playing. holdAndRelease presses
 * the middle of the decor view, slides up for share or down for search, and releases, giving the
 * main looper a second and drawing a frame at each step. With nothing playing, the share gesture
 * starts no activity. Once NoisePlayer plays, share starts a chooser with the now-playing text,
 * and search opens TrackSearchDialog, whose second row opens the Beatport search for the track's
 * name.
 */
package ru.ixtelor.dubsteponline.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.ixtelor.dubsteponline.controls.FingerMenu;
import ru.ixtelor.dubsteponline.dialogs.TrackSearchDialog;
import unnamed.MainScreen;
import unnamed.NoisePlayer;
import unnamed.R;
import unnamed.StationTest;

@RunWith(RobolectricTestRunner.class)
public class FingerMenuActionsTest extends StationTest {
    private MainActivity activity;

    /** Long press in the middle of the screen, slide dy up or down, release; frames drawn meanwhile. */
    private void holdAndRelease(float dy) {
        View root = activity.getWindow().getDecorView();
        FingerMenu menu = activity.findViewById(R.id.finger_menu_overlay);
        float x = root.getWidth() / 2f, y = root.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // -1 marks a first pass that sends no event and only lets the held press run for a second.
        for (int action : new int[] {-1, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            if (action >= 0)
                root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y + dy * menu.outerRadius * 0.7f, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            root.draw(new Canvas());
        }
        assertEquals(FingerMenu.State.DISMISSED, menu.getState());
    }

    @Test
    public void releasingOverShareAndSearchRunsThemForTheTrackPlaying() throws Exception {
        activity = MainScreen.openHelpSeen();
        // nothing plays: share is dimmed and releasing over it does nothing
        holdAndRelease(-1);
        assertNull(shadowOf(activity).getNextStartedActivity());

        NoisePlayer.start();
        // Waits until playback runs with a track, with 20000 as the limit given to waitFor.
        waitFor(() -> NoisePlayer.isPlaying() && NoisePlayer.getTrackInfo() != null, 20000);
        String before = NoisePlayer.getTrackInfo().getName();
        holdAndRelease(-1);
        // The track can change during the gesture, so the share text may name the track read
        // before or after it.
        String after = NoisePlayer.getTrackInfo().getName();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the ACTION_SEND intent as EXTRA_INTENT, whose EXTRA_TEXT is the
        // shared sentence.
        String text = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.equals(activity.getString(R.string.share_track_now_playing_mask, before))
                || text.equals(activity.getString(R.string.share_track_now_playing_mask, after)));

        holdAndRelease(1);
        TrackSearchDialog search = (TrackSearchDialog) activity.getFragmentManager().findFragmentByTag(TrackSearchDialog.FRAGMENT_TAG);
        ViewGroup rows = search.getView().findViewById(R.id.dialog_items_container);
        assertEquals(5, rows.getChildCount());
        // Row 1 should open Beatport, at searchUrl's prefix followed by the URI-encoded name.
        rows.getChildAt(1).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.beatport.com/search?q=" + Uri.encode(search.trackName), view.getDataString());
    }
}
