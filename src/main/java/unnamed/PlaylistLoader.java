package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Used to load the current playlist.
 */
public class PlaylistLoader {

    public static final String TAG = "Playlist";
    
    public Track currentTrack = null;
    public final List<Track> recentTracks = new ArrayList<>();
    public PlaylistState state = PlaylistState.NOT_READY;
    public FetchTask fetchTask = null;
    
    /** Get a copy of the list of recently played tracks and returns it */
    public List<Track> copyRecentTracks() {
        // This list is the single lock for currentTrack, state and fetchTask as well.
        synchronized (recentTracks) {
            // Callers get their own copy, so they can iterate without the lock while a fetch
            // replaces the contents.
            return new ArrayList<>(recentTracks);
        }        
    }
    
    public Track getCurrentTrack() {
        synchronized (recentTracks) {
            return currentTrack;
        }        
    }
    
    /** Get current playlist state */
    public PlaylistState getState() {
        synchronized (recentTracks) {
            return state;
        }
    }
    
    /** Cancel current playlist fetching (if exists) */
    public void cancel() {
        synchronized (recentTracks) {
            if (fetchTask != null) {                
                // Cancellation only sets the flag; the task checks it before connecting, after the
                // headers arrive and before publishing results or an error.
                fetchTask.cancelled = true;
            }
        }
    }
    
    /** Start asynchronously fetching json playlist from server and update current playlist */
    public void fetch() {
        synchronized (recentTracks) {
            state = PlaylistState.IN_PROGRESS;
            PlayerEvents.post(8, state);
            if (fetchTask != null) {                
                // An older task still running is flagged so that it cannot publish over the
                // results of the new one.
                fetchTask.cancelled = true;
            }
            fetchTask = new FetchTask();
            fetchTask.start();
        }
    }    
    
    /** Background task for fetching json from the server */
    public class FetchTask extends Thread {
        public boolean cancelled = false;
        
        @Override
        public void run() {
             if (cancelled) return;
             
             JSONObject json = null;
             HttpURLConnection connection = null;
             InputStream is = null;
             
             try {   
                 //Make request to server
                 Log.info(TAG, "Accessing: " + "https://radio.example/icecast/playlist_full_json.php");
                 URL url = new URL(Preferences.url("https://radio.example/icecast/playlist_full_json.php"));
                 connection = (HttpURLConnection) url.openConnection();
                 connection.setRequestMethod("GET");
                 connection.setConnectTimeout(10000);
                 connection.setReadTimeout(10000);
                 connection.setDoInput(true);
                 connection.getHeaderFields(); //This call actually sends the request.
                 
                 if (cancelled) return;
                 
                 //Read response
                 is = new BufferedInputStream(connection.getInputStream());
                 String responseAsString = null;
                 try {
                     ByteArrayOutputStream temp = new ByteArrayOutputStream(1000);
                     byte[] buffer = new byte[1000];
                     int count;
                     while (( count = is.read(buffer)) >= 0) {
                         temp.write(buffer, 0, count);
                     }
                     responseAsString = temp.toString();
                     json = new JSONObject(responseAsString);
                 } catch (Exception e) {
                     Log.info(TAG, "Couldn't parse json string: " + responseAsString);
                 }
                 if (json == null)
                     throw new RuntimeException("JSONObject is null. Request was unsuccessful.");
                 Log.info(TAG, "Playlist json parsed");
                 
                 //Process response
                 
                 Track currentTrack = new Track(json.getString("now"), true);
                 // Built locally and swapped in under the lock, so readers never see a half-filled
                 // list.
                 List<Track> recentTracks = new ArrayList<>();
                 JSONArray recentArray = json.getJSONArray("last");
                 for (int i=0; i<recentArray.length(); i++) {
                     recentTracks.add(new Track(recentArray.getString(i), true));
                 }

                 // Checked under the lock that cancel() and fetch() set the flag under, so a
                 // superseded task cannot publish over the newer one.
                 synchronized (PlaylistLoader.this.recentTracks) {
                     if (cancelled) return;
                     PlaylistLoader.this.currentTrack = currentTrack;
                     PlaylistLoader.this.recentTracks.clear();
                     PlaylistLoader.this.recentTracks.addAll(recentTracks);
                     state = PlaylistState.READY;
                     PlayerEvents.post(8, state);
                 }

            } catch (Throwable e) {
                Log.error(TAG, "Retrieve playlist error", e);
                synchronized (PlaylistLoader.this.recentTracks) {
                    // A cancelled or superseded task's failure leaves the newer state alone.
                    if (cancelled) return;
                    state = PlaylistState.ERROR;
                    PlayerEvents.post(8, state);
                }
            } finally {
                if (is != null)
                    try { is.close(); } catch (Throwable x) {}
                if (connection != null)
                    connection.disconnect();
            }         
        }
    }
    
    public static enum PlaylistState {
        NOT_READY,
        IN_PROGRESS,
        READY,
        ERROR
    };    
}
