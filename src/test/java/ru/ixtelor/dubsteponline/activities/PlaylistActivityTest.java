/*
 * Drives the playlist screen against the station inherited from StationTest. With the station
 * stopped, the test expects the retry layer and no rows. It then restarts the station, taps retry
 * and compares the listed track names with the station's own list. Finally it recreates the
 * activity, as a rotation would, and uses the copy, share and search actions of the second row,
 * checking the clipboard, the started chooser and the search dialog's track name.
 */
package ru.ixtelor.dubsteponline.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import radio.Station;
import ru.ixtelor.dubsteponline.controls.FadeScrollingLabel;
import ru.ixtelor.dubsteponline.dialogs.TrackSearchDialog;
import unnamed.R;
import unnamed.StationTest;

@RunWith(RobolectricTestRunner.class)
public class PlaylistActivityTest extends StationTest {
    /**
     * Builds the expected order: the current track first, then the station's played list in its
     * own order. Because the shown rows are compared to this list, row 0 must be the playing
     * track.
     */
    private static List<String> stationList(Station station) {
        List<String> all = new ArrayList<>(List.of(station.nowPlaying()));
        all.addAll(station.played());
        return all;
    }

    @Test
    public void errorThenRetryListsTheStationsTracksWithTheirActions() throws Exception {
        station.stop();
        ActivityController<PlaylistActivity> controller = Robolectric.buildActivity(PlaylistActivity.class).setup();
        PlaylistActivity activity = controller.get();
        View error = activity.findViewById(R.id.playlist_error_retry_layer);
        LinearLayout rows = activity.findViewById(R.id.playlist_items_holder);
        // The stopped station should make the load fail into the retry layer, with no rows added.
        waitFor(() -> error.getVisibility() == View.VISIBLE, 20000);
        assertEquals(0, rows.getChildCount());

        // the station answers again once it has played a track before this one
        waitFor(() -> !station.played().isEmpty(), 20000);
        station.start();
        // The list is read before and after the tap because the station may move to a new track
        // while the screen loads. The shown list must match one of the two snapshots.
        List<String> before = stationList(station);
        activity.findViewById(R.id.playlist_try_again).performClick();
        waitFor(() -> rows.getChildCount() > 0, 20000);
        List<String> after = stationList(station);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++)
            shown.add(((FadeScrollingLabel) rows.getChildAt(i).findViewById(R.id.playlist_item_track_name)).text);
        // When neither snapshot matches, the message prints the shown list next to the earlier
        // one.
        assertTrue(shown + " " + before, shown.equals(before) || shown.equals(after));
        assertEquals(View.GONE, error.getVisibility());
        // Only the first row, the now-playing track, shows its playing icon. Later rows keep it
        // INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.playlist_item_playing_icon).getVisibility());
        assertEquals(View.INVISIBLE, rows.getChildAt(1).findViewById(R.id.playlist_item_playing_icon).getVisibility());

        // after a rotation, an earlier track's row opens its actions: copy, share (not as playing
        // now), search
        activity = controller.recreate().get();
        // recreate() rebuilds the activity, so the row must be looked up again in the new view
        // tree. The name comes from the list captured before the rebuild.
        View row = ((LinearLayout) activity.findViewById(R.id.playlist_items_holder)).getChildAt(1);
        String name = shown.get(1);
        row.performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.playlist_item_actions_layer).getVisibility());
        row.findViewById(R.id.playlist_item_action_copy).performClick();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals(name, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        row.findViewById(R.id.playlist_item_action_share).performClick();
        // The share action is expected to start a chooser wrapping an intent whose text is the
        // track name, read from the shadow's record of started activities.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(name, chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT));
        row.findViewById(R.id.playlist_item_action_search).performClick();
        // Idling the main looper lets the fragment transaction that shows the search dialog run
        // before the dialog is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        TrackSearchDialog search = (TrackSearchDialog) activity.getFragmentManager().findFragmentByTag(TrackSearchDialog.FRAGMENT_TAG);
        assertEquals(name, search.trackName);
    }
}
