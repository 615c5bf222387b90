/*
 * Tracks like and dislike state for the track now playing and exchanges it with a remote vote
 * service over HTTP POST. updateTrackInfo records a track and, when its computed hash differs from
 * the current one, resets the state and starts LikeInfoTask. LikeInfoTask asks the server whether
 * voting is offered and what this device already voted. performLike and performDislike start
 * LikeActionTask only after that reply has allowed actions. Both threads write results back under
 * mSync only if their hash still matches the shared one, so replies for a replaced or dropped
 * track are ignored.
 */
package ru.ixtelor.dubsteponline.service.like;

import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;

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

import ru.ixtelor.dubsteponline.R;
import ru.ixtelor.dubsteponline.Resources;
import ru.ixtelor.dubsteponline.activities.MainActivity;
import ru.ixtelor.dubsteponline.tools.Signals;
import ru.ixtelor.dubsteponline.tools.ToastHelper;

public class LikesManager {
    private static final String TAG = "LikesManager";

    /**
     * Guards the static track fields below; both worker threads take it before writing results
     * back.
     */
    private static final Object mSync = new Object();//Блокировщик
    /**
     * Zero means no track is loaded: votes are refused while it is zero, and worker threads
     * compare their own copy against it to detect a track change.
     */
    private static int mTitleHash = 0;//Хэш от названия трека
    private static boolean mActionAllowed = false;//Разрешено ли выполнить действие
    private static String mArtist = null;
    private static String mTitle = null;
    /**
     * Holds a PERFORMED_ACTION_ constant or whatever integer the server's state field returned.
     */
    private static int mPerformedAction;//Выполняемое действие

    public static final int PERFORMED_ACTION_NONE = 0;//Действие ещё не выполнялось
    public static final int PERFORMED_ACTION_LIKED = 1;//Был нажат "лайк"
    public static final int PERFORMED_ACTION_DISLIKED = -1;//Был нажат "дизлайк"

    public static void updateTrackInfo(String artist, String title) {
        synchronized (mSync) {
            mArtist = artist;
            mTitle = title;
            // Integer division truncates each part before summing, e.g. artist hash 10 and title
            // hash 9 give 5 + 3 + 1 = 9. The same pair always yields the same value, so repeating
            // a track starts no new request. Artist and title must be non-null.
            int track_hash = ((artist.hashCode() / 2) + (title.hashCode() / 3)) + 1;
            if (mTitleHash != track_hash) {
                mTitleHash = track_hash;
                // Voting stays disabled until LikeInfoTask reports back for this hash.
                mPerformedAction = PERFORMED_ACTION_NONE;
                mActionAllowed = false;
                new LikeInfoTask(artist, title, mTitleHash).start();//Запуск потока
            }
        }
    }

    public static void dropTrackInfo() {
        synchronized (mSync) {
            // Only a loaded track triggers the reset and signal 4, so repeated drops signal once.
            if (mTitleHash != 0) {
                mArtist = null;
                mTitle = null;
                mTitleHash = 0;
                mPerformedAction = PERFORMED_ACTION_NONE;
                mActionAllowed = false;
                Signals.sendSignalASync(4);
            }
        }
    }

    public static void performLike() {
        synchronized (mSync) {
            // Needs LikeInfoTask to have enabled actions for a loaded track; otherwise the request
            // is only logged.
            if (mActionAllowed && mTitleHash != 0) {
                // Passes a snapshot of artist, title and hash so the thread can later tell whether
                // the track changed in the meantime.
                new LikeActionTask(mArtist, mTitle, mTitleHash, LikeActionTask.ACTION_LIKE).start();//Запуск потока
            } else {
                Log.e(TAG, "Allowed: " + mActionAllowed + "   TitleHash: " + mTitleHash);
            }
        }
    }

    public static void performDislike() {
        synchronized (mSync) {
            if (mActionAllowed && mTitleHash != 0) {
                new LikeActionTask(mArtist, mTitle, mTitleHash, LikeActionTask.ACTION_DISLIKE).start();//Запуск потока
            } else {
                Log.e(TAG, "Allowed: " + mActionAllowed + "   TitleHash: " + mTitleHash);
            }
        }
    }

    public static boolean isActionAllowed() {
        return mActionAllowed;  //No need in sync
    }

    public static int getPerformedAction() {
        synchronized (mSync) {
            return mPerformedAction;
        }
    }

    /**
     * Fetches whether voting is offered for one track and the vote this device already cast, then
     * publishes both if that track is still current.
     */
    private static class LikeInfoTask extends Thread {
        private String mArtist, mTitle;
        private int mTitleHash;

        private LikeInfoTask(String artist, String title, int titlehash) {
            mArtist = artist;
            mTitle = title;
            mTitleHash = titlehash;
        }

        @Override
        public void run() {
            boolean available = false;
            HttpURLConnection c = null;
            try {
                c = (HttpURLConnection) (new URL("http://radio.example/vote/like/info.php").openConnection());
                c.setConnectTimeout(7 * 1000);
                c.setReadTimeout(7 * 1000);
                c.setDoInput(true);
                // Enabling output makes this a POST that carries the form body.
                c.setDoOutput(true);
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(c.getOutputStream()));
                Map<String, String> form = new HashMap<String, String>();
                form.put("artist", mArtist);
                form.put("track", mTitle);
                // The device identifier lets the server return this device's earlier vote.
                form.put("luid", Resources.getDeviceLUID());
                writer.write(buildKirillPost(form));
                writer.flush();
                try {
                    writer.close();
                } catch (Throwable e) {
                }

                // Sends the request and reads the response headers before the body stream is
                // opened.
                c.getHeaderFields();
                BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));

                //Parsing
                JSONObject response = new JSONObject(in.readLine());
                Log.e(TAG, "Response: " + response.toString());
                // getBoolean throws when hide is missing, which lands in the catch and leaves
                // actions disabled.
                available = !response.getBoolean("hide");

                // optInt gives 0, the same value as PERFORMED_ACTION_NONE, when state is absent or
                // not numeric.
                int performed_action = response.optInt("state");

                synchronized (mSync) {
                    // A later updateTrackInfo or dropTrackInfo changes the shared hash, so a late
                    // reply for an old track is discarded here.
                    if (mTitleHash == LikesManager.mTitleHash) {
                        LikesManager.mActionAllowed = available;
                        LikesManager.mPerformedAction = performed_action;
                        Signals.sendSignalASync(4);
                    } else {
                        Log.e(TAG, "Task hash differs from actual hash");
                    }
                }
            } catch (Throwable t) {
                Log.e(TAG, "Error while getting like info", t);
            } finally {
                try {
                    c.getInputStream().close();
                } catch (Throwable e) {
                }
                if (c != null) {
                    c.disconnect();
                }
            }
        }
    }

    /**
     * Sends one like or dislike vote; the reply replaces the shared allowed flag and performed
     * action while the track is still current.
     */
    private static class LikeActionTask extends Thread {
        private static final String ACTION_LIKE = "like";
        private static final String ACTION_DISLIKE = "dislike";

        /**
         * Shared by all instances, so only one vote request runs at a time; a thread arriving
         * meanwhile returns and its vote is dropped.
         */
        private static volatile boolean mProcessing = false;

        private String mArtist, mTitle;
        private int mTitleHash;
        private String mAction;

        private LikeActionTask(String artist, String title, int titlehash, String action) {
            mArtist = artist;
            mTitle = title;
            mTitleHash = titlehash;
            mAction = action;
        }

        @Override
        public void run() {
            // Check and set happen under the class lock, so two threads cannot both see false and
            // both proceed.
            synchronized (LikeActionTask.class) {
                if (mProcessing) {
                    Log.e(TAG, "Like task already performing");
                    return;
                }
                mProcessing = true;
            }
            HttpURLConnection c = null;
            try {
                Log.e(TAG, "Performing url call");
                c = (HttpURLConnection) (new URL("http://radio.example/vote/like/add.php").openConnection());
                c.setConnectTimeout(7 * 1000);
                c.setReadTimeout(7 * 1000);
                c.setDoInput(true);
                c.setDoOutput(true);
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(c.getOutputStream()));
                Map<String, String> form = new HashMap<String, String>();
                form.put("artist", mArtist);
                form.put("track", mTitle);
                form.put("luid", Resources.getDeviceLUID());
                form.put("action", mAction);
                writer.write(buildKirillPost(form));
                writer.flush();
                try {
                    writer.close();
                } catch (Throwable closeError) {
                }

                c.getHeaderFields();
                BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));

                //Parsing
                String raw_json = in.readLine();
                Log.e(TAG, "Response: " + raw_json);
                JSONObject response = new JSONObject(raw_json);

                // A false result becomes an IOException, so it takes the same logging path as
                // network failures and leaves shared state untouched.
                boolean success = response.getBoolean("result");
                if (!success) { //Something was going wrong
                    throw new IOException("Server returned false as result");
                }

                int performed_action = response.optInt("state");
                // optBoolean gives false when hide is absent, so here a missing key keeps voting
                // allowed, whereas LikeInfoTask fails on it.
                boolean action_allowed = !response.optBoolean("hide"); //Если нужно спрятать, то действие нельзя разрешить

                synchronized (mSync) {
                    if (mTitleHash == LikesManager.mTitleHash) {
                        LikesManager.mActionAllowed = action_allowed;
                        LikesManager.mPerformedAction = performed_action;

                        // A toast and an analytics event are sent only for the two known vote
                        // values; any other state only updates the fields and signals.
                        switch (performed_action) {
                            case PERFORMED_ACTION_LIKED: {
                                ToastHelper.show(Resources.mAppContext.getString(R.string.action_like), false);
                                MainActivity.tracker.send(new HitBuilders.EventBuilder().setCategory(Resources.mAppContext.getString(R.string.app_name)).setAction("Like").build());
                                break;
                            }
                            case PERFORMED_ACTION_DISLIKED: {
                                ToastHelper.show(Resources.mAppContext.getString(R.string.action_dislike), false);
                                MainActivity.tracker.send(new HitBuilders.EventBuilder().setCategory(Resources.mAppContext.getString(R.string.app_name)).setAction("Disike").build());
                                break;
                            }
                        }
                        Signals.sendSignalASync(4);

                    } else {
                        Log.e(TAG, "Task hash differs from actual hash");
                    }
                }
            } catch (Throwable t) {
                Log.e(TAG, "Error while getting like info", t);
            } finally {
                try {
                    c.getInputStream().close();
                } catch (Throwable e) {
                }
                if (c != null) {
                    c.disconnect();
                }
                // Reset in finally so a failed request does not block later votes; only a thread
                // that set the flag reaches this line.
                mProcessing = false;
            }
        }
    }

    /**
     * Joins URL-encoded key=value pairs with '&' in the map's iteration order, e.g. {artist=A B}
     * gives artist=A+B; an empty map gives an empty string.
     */
    private static String buildKirillPost(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder buf = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first) {
                first = false;
            } else {
                buf.append('&');
            }
            buf.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return buf.toString();
    }
}
