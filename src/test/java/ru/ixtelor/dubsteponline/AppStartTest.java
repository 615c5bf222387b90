/*
 * Opens the main screen with the help already marked as seen and checks the idle start: the player
 * reports STOPPED, the play/stop button is in state 0, the title shows the stopped text, and each
 * bottom-panel control is on screen.
 */
package ru.ixtelor.dubsteponline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.ixtelor.dubsteponline.activities.MainActivity;
import ru.ixtelor.dubsteponline.controls.PlayStopButton;
import unnamed.MainScreen;
import unnamed.NoisePlayer;
import unnamed.R;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void theMainScreenShowsThePlayButtonTitleAndPanel() {
        MainActivity activity = MainScreen.openHelpSeen();

        assertEquals(NoisePlayer.PlayerState.STOPPED, NoisePlayer.getDisplayState());
        assertEquals(0, ((PlayStopButton) activity.findViewById(R.id.btn_playstop)).getState());
        assertEquals(activity.getString(R.string.player_state_stopped), activity.binding.titleView.text);
        for (int id : new int[] {R.id.bottom_panel, R.id.thumbs_up_btn, R.id.thumbs_down_btn, R.id.playlist_btn, R.id.timer_btn}) {
            View view = activity.findViewById(id);
            // isShown needs the view and all its ancestors to be visible, and a positive width
            // shows that layout has run.
            assertTrue(view.isShown() && view.getWidth() > 0);
        }
    }
}
