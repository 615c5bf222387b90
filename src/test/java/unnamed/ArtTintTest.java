/*
 * Plays from the station with the main screen open and checks the art view and the like button's
 * tint in three phases. The first is a track whose artist has an entry in Station.ART, the second
 * a stop, the third a track whose artist has none. The expected default tint is TintUtils' default
 * colour brought to saturation 0.4 and value 0.9.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import radio.Station;
import ru.ixtelor.dubsteponline.activities.MainActivity;
import ru.ixtelor.dubsteponline.controls.ArtSwitcher;
import ru.ixtelor.dubsteponline.controls.PanelButton;

@RunWith(RobolectricTestRunner.class)
public class ArtTintTest extends StationTest {
    private static boolean artistHasArt() {
        Track track = NoisePlayer.getTrackInfo();
        // True only while a track is known and Station.ART has an entry for its artist.
        return track != null && Station.ART.containsKey(track.getArtist());
    }

    private static float hue(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the hue, 0 to 360 degrees, is compared, so the tint may differ from the art colour
        // in saturation and brightness.
        return hsv[0];
    }

    @Test
    public void theArtOfTheTrackShowsAndTintsTheScreen() throws Exception {
        MainActivity activity = MainScreen.openHelpSeen();
        ArtSwitcher art = activity.binding.primaryArt;
        PanelButton like = activity.findViewById(R.id.thumbs_up_btn);
        int defaultTint = TintUtils.withSaturationValue(TintUtils.getDefaultColor(), 0.4f, 0.9f);
        activity.findViewById(R.id.btn_playstop).performClick();

        // A track whose artist has art: the art shows, and the controls take its hue.
        waitFor(() -> artistHasArt() && art.frontArt.getArt() != ArtSwitcher.noArtDrawable, 40000);
        assertSame(NoisePlayer.getTrackInfo().getArt(), ((BitmapDrawable) art.frontArt.getArt()).getBitmap());
        java.awt.Color drawn = Station.ART.get(NoisePlayer.getTrackInfo().getArtist());
        // Passes if the two hues are within 10 degrees of each other.
        assertEquals(hue(drawn.getRGB()), hue(like.tintColor), 10f);

        // Stopped: the placeholder and the default tint.
        NoisePlayer.stopAsync();
        waitFor(() -> art.frontArt.getArt() == ArtSwitcher.noArtDrawable && like.tintColor == defaultTint, 30000);

        // A track whose artist has none: the same.
        activity.findViewById(R.id.btn_playstop).performClick();
        // Needs the station to reach a track whose artist lacks art within 40 s.
        waitFor(() -> NoisePlayer.isPlaying() && !artistHasArt(), 40000);
        waitFor(() -> art.frontArt.getArt() == ArtSwitcher.noArtDrawable && like.tintColor == defaultTint, 30000);
    }
}
