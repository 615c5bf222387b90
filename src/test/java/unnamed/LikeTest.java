/*
 * Opens the main screen, starts playback and likes the playing track. It checks both buttons'
 * state and drawables and the vote the station holds. It then checks that a new track resets the
 * reaction to neutral.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import radio.Station;
import ru.ixtelor.dubsteponline.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LikeTest extends StationTest {
    static {
        // Tracks of a minute, so that no track change drops the vote's reply on a slow machine.
        System.setProperty("radio.repeats", "30");
    }

    @Test
    public void aLikeOnAPlayingTrackIsHeldByTheStation() throws Exception {
        MainActivity activity = MainScreen.openHelpSeen();
        ImageView like = activity.findViewById(R.id.thumbs_up_btn);
        ImageView dislike = activity.findViewById(R.id.thumbs_down_btn);
        activity.findViewById(R.id.btn_playstop).performClick();
        // The click is made only once the player is playing, LikesManager allows a vote and the
        // like button is enabled.
        waitFor(() -> NoisePlayer.isPlaying() && LikesManager.isAllowed() && like.isEnabled(), 30000);
        Track track = NoisePlayer.getTrackInfo();

        like.performClick();
        // Once the vote is taken the like button is disabled too, showing its active drawable.
        waitFor(() -> LikesManager.getReaction() == LikesManager.STATE_UP && !like.isEnabled(), 10000);
        assertFalse(dislike.isEnabled());
        assertEquals(R.drawable.img_thumbs_up_active, shadowOf(like.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.img_thumbs_down_disabled, shadowOf(dislike.getDrawable()).getCreatedFromResId());
        // The station's first vote carries the track's artist and title, the user id and 1 for a
        // like.
        assertEquals(new Station.Vote(track.getArtist(), track.getTitle(), LikesManager.getUserId(), 1),
                station.votes().get(0));

        // the next track starts neutral, whenever its info comes
        LikesManager.setTrack("Quiet Lantern", "Salt Road");
        // setTrack is called directly, with no stream info yet, and the reaction is already
        // neutral.
        assertEquals(LikesManager.STATE_NEUTRAL, LikesManager.getReaction());
    }
}
