/*
 * Keeps the like/dislike state of the current track in static fields guarded by LOCK and syncs it
 * with a vote server through HTTP form posts run on their own threads. setTrack derives a track
 * hash, clears the vote and permission, and starts a LikeInfoTask that fetches the stored reaction
 * and whether voting is allowed. like and dislike start a LikeTask only when voting is allowed, a
 * track is set and no reaction is recorded yet. Both tasks apply a reply under LOCK only if their
 * captured hash still equals the current one, so replies for an earlier track are dropped, and
 * each state change posts event 5 through PlayerEvents.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LikesManager {
    public static final String TAG = "LikesManager";
    /**
     * These three values match the integer "state" read from server replies, and reaction holds
     * one of them.
     */
    public static final int STATE_NEUTRAL = 0;
    public static final int STATE_UP = 1;
    public static final int STATE_DOWN = -1;
    /**
     * Guards currentArtist, currentTrack, trackHash, reaction and allowed; the tasks take it
     * through getLock before writing their results.
     */
    public static final Object LOCK = new Object();

    /**
     * Read once, when the class loads, and sent as "luid" with every request.
     */
    public static String userId = AppFiles.getInstallationId();

    public static String currentArtist;
    public static String currentTrack;
    /**
     * Zero means no track is set: reset returns early on it, and like and dislike refuse to act.
     */
    public static int trackHash;
    public static int reaction;
    /**
     * Holds the negated "hide" flag from the last accepted server reply.
     */
    public static boolean allowed;

    static {
        Log.d(TAG, "Initialized with id " + userId);
    }

    public static String getUserId() {
        return userId;
    }

    public static Object getLock() {
        return LOCK;
    }

    public static int getTrackHash() {
        return trackHash;
    }

    public static void setAllowed(boolean allowed) {
        LikesManager.allowed = allowed;
    }

    public static void setReaction(int reaction) {
        LikesManager.reaction = reaction;
    }

    /**
     * Each key and value is URL-encoded as UTF-8 and the pairs are joined with '&' with no leading
     * separator, so {artist=A B} gives "artist=A+B" and an empty map gives "". Pair order follows
     * the map's iteration order.
     */
    public static String encodeForm(Map<String, String> form) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        boolean notFirst = false;
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (notFirst)
                sb.append('&');
            else
                notFirst = true;
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    public static void reset() {
        synchronized (LOCK) {
            // With no track set, nothing changes, so repeated resets post no extra event.
            if (trackHash == 0)
                return;
            currentArtist = null;
            currentTrack = null;
            trackHash = 0;
            reaction = STATE_NEUTRAL;
            allowed = false;
            PlayerEvents.post(5);
        }
    }

    public static int getReaction() {
        synchronized (LOCK) {
            return reaction;
        }
    }

    public static boolean isAllowed() {
        synchronized (LOCK) {
            return allowed;
        }
    }

    public static void dislike() {
        synchronized (LOCK) {
            if (!allowed || trackHash == 0) {
                Log.d(TAG, "Allowed: " + allowed + "   TitleHash: " + trackHash);
                return;
            }
            // Only a neutral reaction can start a vote; once the server has recorded one, a
            // further tap is only logged.
            if (reaction == STATE_NEUTRAL) {
                new LikeTask(currentArtist, currentTrack, trackHash, LikeTask.ACTION_DISLIKE).start();
            } else {
                Log.d(TAG, "Change of reaction is not supported");
            }
        }
    }

    public static void like() {
        synchronized (LOCK) {
            if (!allowed || trackHash == 0) {
                Log.d(TAG, "Allowed: " + allowed + "   TitleHash: " + trackHash);
                return;
            }
            if (reaction == STATE_NEUTRAL) {
                new LikeTask(currentArtist, currentTrack, trackHash, LikeTask.ACTION_LIKE).start();
            } else {
                Log.d(TAG, "Change of reaction is not supported");
            }
        }
    }

    public static void setTrack(String artist, String track) {
        synchronized (LOCK) {
            currentArtist = artist;
            currentTrack = track;
            // Integer division truncates each hash before summing; for example "a" (97) and "b"
            // (98) give 48 + 32 + 1 = 81, and large sums wrap as int arithmetic.
            int hash = (artist.hashCode() / 2 + track.hashCode() / 3 + 1);
            // Setting the same artist and track again keeps the current state and sends no
            // request.
            if (trackHash != hash) {
                trackHash = hash;
                // The last track's vote and permission don't carry over; the info reply sets them.
                reaction = STATE_NEUTRAL;
                allowed = false;
                PlayerEvents.post(5);
                Log.i(TAG, "Resolving like info...");
                // The task gets the new hash so that it can tell whether the track changed while
                // its request was in flight.
                new LikeInfoTask(artist, track, trackHash).start();
            } else {
                Log.i(TAG, "Track hash is the same");
            }
        }
    }

    /**
     * The fields capture the track when the task is created, so a later setTrack does not change
     * what this request sends.
     */
    public static class LikeTask extends Thread {
        public static final String ACTION_LIKE = "like";
        public static final String ACTION_DISLIKE = "dislike";

        public String artist;
        public String track;
        public int trackHash;
        public String action;

        // Prevents more than one like request from running at a time
        public static volatile boolean running = false;

        public LikeTask(String artist, String track, int trackHash, String action) {
            this.artist = artist;
            this.track = track;
            this.trackHash = trackHash;
            this.action = action;
        }

        @Override
        public void run() {
            // Checked and set in one step, so two quick taps send one request.
            synchronized (LikeTask.class) {
                if (running) {
                    Log.d(TAG, "Like task is already performing");
                    return;
                }
                running = true;
            }
            HttpURLConnection c = null;
            try {
                URL url = new URL(Preferences.url("https://radio.example/vote/like/add.php"));
                c = (HttpURLConnection) url.openConnection();
                // The connect and read timeouts are seven seconds each.
                c.setConnectTimeout(7000);
                c.setReadTimeout(7000);
                c.setDoInput(true);
                c.setDoOutput(true);
                PrintWriter w = new PrintWriter(new OutputStreamWriter(c.getOutputStream()));
                Map<String, String> fields = new HashMap<>();
                fields.put("artist", artist);
                fields.put("track", track);
                fields.put("luid", getUserId());
                fields.put("action", action);
                w.write(encodeForm(fields));
                w.flush();
                try {
                    w.close();
                } catch (Throwable ignored) {
                }
                // Reading the headers makes the connection send the request and wait for the
                // response before the body is read.
                c.getHeaderFields();

                BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream()));
                // Only the first line of the response is parsed as JSON.
                String s = br.readLine();
                Log.d(TAG, "Response: " + s);
                JSONObject jsonObject = new JSONObject(s);
                // getBoolean throws if "result" is missing, and a false result is turned into an
                // IOException; either way the catch below leaves the state unchanged.
                boolean result = jsonObject.getBoolean("result");
                if (!result)
                    throw new IOException("Server returned false as result");
                // optInt returns 0 (STATE_NEUTRAL) when "state" is absent, and optBoolean returns
                // false when "hide" is absent, so voting then counts as allowed.
                int newReaction = jsonObject.optInt("state");
                boolean allowed = !jsonObject.optBoolean("hide");
                synchronized (getLock()) {
                    // Here trackHash is the task's own field, which shadows the static one, while
                    // getTrackHash reads the current track's hash.
                    if (trackHash != getTrackHash()) {
                        Log.d(TAG, "Task hash differs from actual hash");
                        return; // Just ignore the result
                    }
                    setAllowed(allowed);
                    setReaction(newReaction);
                    // Only up and down show a status message; any other value just updates the
                    // state.
                    switch (newReaction) {
                        case STATE_UP:
                            StatusDisplay.show(AppFiles.getString(Resources2.Strings.likes_like_up));
                            break;
                        case STATE_DOWN:
                            StatusDisplay.show(AppFiles.getString(Resources2.Strings.likes_like_down));
                            break;
                    }
                    PlayerEvents.post(5);
                }
            } catch (Throwable t) {
                Log.e(TAG, "Error while getting like info", t);
            } finally {
                try {
                    c.getInputStream().close();
                } catch (Throwable ignored) {
                }
                if (c != null)
                    c.disconnect();
                // The flag is cleared in finally, so a new vote can start after a failed one too.
                running = false;
            }
        }
    }

    /**
     * Unlike LikeTask, this task has no running flag, so several can run at once; the hash check
     * decides which reply is applied.
     */
    public static class LikeInfoTask extends Thread {
        public String artist;
        public String track;
        public int trackHash;

        public LikeInfoTask(String artist, String track, int trackHash) {
            this.artist = artist;
            this.track = track;
            this.trackHash = trackHash;
        }

        @Override
        public void run() {
            HttpURLConnection c = null;
            try {
                URL url = new URL(Preferences.url("https://radio.example/vote/like/info.php"));
                c = (HttpURLConnection) url.openConnection();
                // The timeouts here are ten seconds each, longer than those of the vote request.
                c.setConnectTimeout(10000);
                c.setReadTimeout(10000);
                c.setDoInput(true);
                c.setDoOutput(true);
                PrintWriter w = new PrintWriter(new OutputStreamWriter(c.getOutputStream()));
                Map<String, String> fields = new HashMap<>();
                fields.put("artist", artist);
                fields.put("track", track);
                fields.put("luid", getUserId());
                w.write(encodeForm(fields));
                w.flush();
                try {
                    w.close();
                } catch (Throwable ignored) {
                }
                c.getHeaderFields();

                BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream()));
                JSONObject jsonObject = new JSONObject(br.readLine());
                Log.d(TAG, "Response: " + jsonObject.toString());
                // getBoolean makes "hide" required; if it is missing, the exception leaves the
                // neutral, disallowed state that setTrack set.
                boolean allowed = !jsonObject.getBoolean("hide");
                // A missing "state" reads as 0, which is STATE_NEUTRAL.
                int reaction = jsonObject.optInt("state");
                synchronized (getLock()) {
                    if (trackHash != getTrackHash()) {
                        Log.d(TAG, "Task hash differs from actual hash");
                        return;
                    }
                    setAllowed(allowed);
                    setReaction(reaction);
                    Log.i(TAG, "Broadcasting updated info signal...");
                    PlayerEvents.post(5);
                }
            } catch (Throwable t) {
                // Any failure, including a network or JSON error, is only logged, so the track
                // stays with voting disallowed.
                Log.e(TAG, "Error while getting like info", t);
            } finally {
                try {
                    c.getInputStream().close();
                } catch (Throwable ignored) {
                }
                if (c != null)
                    c.disconnect();
            }
        }
    }
}
