package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a music service's search page for a track, in the browser or the service's app.
 */
public final class TrackSearchLauncher {
    private TrackSearchLauncher() {
    }

    /** The search page address of each service key, the query added at its end. */
    static String searchUrl(String service) {
        switch (service) {
            case "youtube":
                return "https://www.youtube.com/results?search_query=";
            case "beatport":
                return "https://www.beatport.com/search?q=";
            case "soundcloud":
                return "https://soundcloud.com/search?q=";
            case "bandcamp":
                return "https://bandcamp.com/search?q=";
            case "tidal":
                return "https://listen.tidal.com/search?q=";
            default:
                throw new IllegalArgumentException("Unknown service: " + service);
        }
    }

    /** Without a name there is nothing to search, which the user is told. */
    public static void search(Activity activity, String service, String trackName) {
        if (StringUtils.isBlank(trackName)) {
            StatusDisplay.show(AppFiles.getString(Resources2.Strings.share_track_nothing_to_search));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(searchUrl(service) + Uri.encode(trackName)));
        activity.startActivity(intent);
    }
}
