/*
 * Checks how Track splits a StreamTitle metadata string, or a bare title when the second argument
 * is true, into artist and title, and which inputs give an empty track.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrackTest {
    @Test
    public void splitsArtistAndTitleAtTheDashElseAtTheFirstSpace() {
        Track dash = new Track("StreamTitle='Mira Vance - Glass Stairs';StreamUrl='';");
        assertEquals("Mira Vance", dash.getArtist());
        assertEquals("Glass Stairs", dash.getTitle());
        assertEquals("Mira Vance - Glass Stairs", dash.getFullTitle());

        Track space = new Track("Foo Bar Baz", true);
        assertEquals("Foo", space.getArtist());
        assertEquals("Bar Baz", space.getTitle());
        // Tracks parsed from metadata and from the same bare title are equal.
        assertEquals(dash, new Track("Mira Vance - Glass Stairs", true));
    }

    @Test
    public void noTitleGivesAnEmptyTrack() {
        assertTrue(new Track("StreamUrl='x';").isEmpty());
        assertTrue(new Track("", true).isEmpty());
        // A single word, with no dash or space to split at, gives an empty track.
        assertTrue(new Track("Single", true).isEmpty());
        // A null input yields Unknown for both artist and title.
        assertEquals("Unknown - Unknown", new Track(null).getFullTitle());
        assertFalse(new Track("A - B", true).isEmpty());
    }
}
