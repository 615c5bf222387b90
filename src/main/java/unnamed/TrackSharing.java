/*
 * Turns a Track into text for other apps or the clipboard through the string resources. The
 * one-argument share() reads the current track from NoisePlayer and refuses a missing or empty
 * one. It then calls the three-argument form, which wraps a plain-text ACTION_SEND in a system
 * chooser. copyName does its own null and empty check, puts the track's name on the primary clip
 * and reports the copy through StatusDisplay.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

/**
 * Shares a track's name with other apps or copies it to the clipboard. The track playing now is
 * worded as such.
 */
public final class TrackSharing {
    private TrackSharing() {
    }

    /** Shares the track playing now, or tells that nothing plays. */
    public static void share(Activity activity) {
        Track track = NoisePlayer.getTrackInfo();
        // isEmpty is true when the name gave neither artist nor title, so the "Unknown - Unknown"
        // placeholder is not shared from here.
        if (track == null || track.isEmpty()) {
            StatusDisplay.show(AppFiles.getString(Resources2.Strings.share_track_nothing_to_share));
            return;
        }
        share(activity, track, true);
    }

    public static void share(Activity activity, Track track, boolean nowPlaying) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text(track, nowPlaying));
        activity.startActivity(Intent.createChooser(send, null));
    }

    public static void copyName(Activity activity, Track track) {
        if (track == null || track.isEmpty()) {
            StatusDisplay.show(AppFiles.getString(Resources2.Strings.share_track_nothing_to_copy));
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label comes from resources and the clip text is the bare "Artist - Title" name,
        // without any sentence around it.
        clipboard.setPrimaryClip(ClipData.newPlainText(AppFiles.getString(Resources2.Strings.share_track_clip_data_label), track.getName()));
        StatusDisplay.show(AppFiles.getString(Resources2.Strings.share_track_copied, track.getName()));
    }

    private static String text(Track track, boolean nowPlaying) {
        // Either mask takes the track's "Artist - Title" name as its one format argument.
        return AppFiles.getString(nowPlaying ? Resources2.Strings.share_track_now_playing_mask : Resources2.Strings.share_track_mask, track.getName());
    }
}
