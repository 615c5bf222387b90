package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;

import ru.ixtelor.dubsteponline.NoiseApp;
import ru.ixtelor.dubsteponline.multithreading.MT;
import ru.ixtelor.dubsteponline.utils.Network;
import unnamed.AudioEndpoints.Endpoint;

/**
 * Player state is process-wide static data. Everything that reads or changes it together is
 * expected to hold `lock`, which is also what stop(), onError() and setMetadata() synchronize on.
 */
public class NoisePlayer {

    public static final String TAG = "NoisyPlayer";
    public static final String WAKE_LOCK_TAG = "NoiseFM:NOISY_PLAYER_WAKE_LOCK";

    public enum PlayerState {

        /** Player stopped. Stopping means not connecting to and not playing stream. */
        STOPPED,

        /** Player connecting to stream. */
        CONNECTING,

        /** Player is playing stream and is buffering data at the same time. */
        BUFFERING,

        /** Player is playing stream. */
        PLAYING;

        /**
         * Returns a fresh array in declaration order on each call, so callers may modify it
         * freely.
         */
        public static PlayerState[] getStates() {
            return new PlayerState[] { STOPPED, CONNECTING, BUFFERING, PLAYING };
        }

    }

    public static boolean switchingEndpoint;
    public static PlayerState state;
    public static Endpoint endpoint;
    public static volatile StreamConnector connector;
    public static StreamPlayer streamPlayer;
    public static Track trackInfo;
    public static PowerManager.WakeLock wakeLock;
    public static boolean playingTouched;
    public static final Object lock = new Object();

    public static Object getLock() {
        return lock;
    }

    public static Endpoint getEndpoint() {
        return endpoint;
    }

    public static StreamConnector getConnector() {
        return connector;
    }

    public static PlayerState getState() {
        return state;
    }

    public static PowerManager.WakeLock getWakeLock() {
        return wakeLock;
    }

    public static void setConnector(StreamConnector connector) {
        NoisePlayer.connector = connector;
    }

    public static void setState(PlayerState state) {
        NoisePlayer.state = state;
    }

    public static void setStreamPlayer(StreamPlayer streamPlayer) {
        NoisePlayer.streamPlayer = streamPlayer;
    }

    public static void setWakeLock(PowerManager.WakeLock wakeLock) {
        NoisePlayer.wakeLock = wakeLock;
    }

    public static class StreamConnector extends Thread {

        /**
         * Volatile because cancel() is called from other threads while run() reads the flag on the
         * connector thread.
         */
        public volatile boolean stopRequested = false;

        public Endpoint endpoint;

        public StreamConnector(final Endpoint endpoint) {
            this.endpoint = endpoint;

        }

        /**
         * Cancels this connection request.
         */
        public final void cancel() {
            stopRequested = true;
        }

        @Override
        public void run() {
            StreamConnection stream = null;
            try {
                String endpointUrl = endpoint.getUrl();
                Log.debug(TAG, "Connecting to: " + endpointUrl);
                Log.debug(TAG, "Network is present (or connecting): " + Network.isConnectedOrConnecting()
                        + "   WiFi Enabled: " + Network.isWifi());
                // Cancellation is only checked after the connection has opened. A cancel that
                // arrives during open() takes effect at the check below, which closes the
                // connection instead of playing it.
                stream = StreamConnection.open(endpointUrl, NoisePlayer::setMetadata);
                StreamSource mp3Source = new StreamSource(stream.input, stream);
                StreamPlayer player = new StreamPlayer(mp3Source, Preferences.get(Preferences.BUFFER_SIZE));
                // The check, and the player's store and start, run under the same lock that stop()
                // and start() hold to cancel a connector. This keeps them from interleaving.
                synchronized (lock) {
                    if (stopRequested) {
                        Log.debug(TAG, "Connector invalidated");
                        stream.close();
                        return;
                    }
                    setStreamPlayer(player);
                    player.play();
                }
            } catch (Throwable e) {
                if (stream != null) stream.close();
                // Any failure, Errors included, goes to onError with code 1, unless this connector
                // was cancelled: then the player has stopped or a newer connector runs.
                synchronized (lock) {
                    if (!stopRequested) onError(new ResultError(ResultError.CONNECT_FAILED, e));
                }
            }
        }

        /**
         * Cancels connector.
         * 
         * @param connector Connection object to cancel.
         */
        public static void cancelConnector(final StreamConnector connector) {
            connector.cancel();
        }

    }

    /**
     * Gets percent of loaded data for buffer.
     * 
     * @return Loaded data percentage (not progress).
     */
    public static int getBufferPercent() {
        // Reports 0 when no stream player exists yet, for example while still connecting.
        synchronized (lock) {
            return streamPlayer != null ? streamPlayer.getBufferPercent() : 0;
        }
    }

    /**
     * Player state for user. This state may differ from {@link #getState()} because
     * {@link PlayerState#CONNECTING} is reported while the {@link Reconnector} is running.
     * 
     * @return Player state.
     */
    public static PlayerState getDisplayState() {
        synchronized (lock) {
            return Reconnector.isRunning() ? PlayerState.CONNECTING : state;
        }
    }

    /**
     * Get track info. If current track is unknown, return null.
     * 
     * @return {@link Track} object or null.
     */
    public static Track getTrackInfo() {
        synchronized (lock) {
            return trackInfo;
        }
    }

    public static boolean isPlaying() {
        synchronized (lock) {
            return state == PlayerState.PLAYING;
        }
    }

    /**
     * Is player stopped? The player counts as stopped only while the {@link Reconnector}
     * is not running.
     * 
     * @return Is player stopped.
     */
    public static boolean isStopped() {
        synchronized (lock) {
            return state == PlayerState.STOPPED && !Reconnector.isRunning();
        }
    }

    /**
     * Switches endpoint and restarts playing.
     * 
     * @param newEndpoint Endpoint to switch.
     */
    public static void setEndpointAndRestart(Endpoint newEndpoint) {
        synchronized (lock) {
            // An equal endpoint does nothing. A stopped player only records the new endpoint and
            // stays stopped.
            if (endpoint == null || !endpoint.equals(newEndpoint)) {
                Log.debug(TAG, "Player endpoint switched to: " + newEndpoint);
                switchingEndpoint = true;
                endpoint = newEndpoint;
                // The stop runs here, while switchingEndpoint keeps the volume, so the restart that
                // start posts to the UI thread finds the player stopped.
                if (!isStopped()) {
                    stop(false, false);
                    start();
                }
                switchingEndpoint = false;
            }
        }
    }



    /**
     * Sets Player state. If state really change, new player state will be notified to UI.
     */
    public static void changeState(final PlayerState newState) {
        synchronized (lock) {
            // Setting the same state again is a no-op and posts no events.
            if (state != newState) {
                // Here we perform full internal state change
                state = newState;

                // Reaching PLAYING or BUFFERING ends automatic reconnection.
                if (newState == PlayerState.PLAYING || newState == PlayerState.BUFFERING) {
                    // We are connected or going to be connected, break this auto-connector
                    Reconnector.onConnected();
                }

                if (state == PlayerState.BUFFERING) {
                    StatusDisplay.showStatus(AppFiles.getString(Resources2.Strings.player_state_buffering));
                } else if (state == PlayerState.PLAYING) {
                    // Player stopping and this event run at the same time.
                    // Refuse update state if player stopped
                    if (trackInfo != null) {
                        StatusDisplay.showStatus(trackInfo.getFullTitle());
                        Log.debug(TAG, "Playing touched: " + playingTouched);
                        // Only the first PLAYING after a start pushes track, notification and
                        // event. Later PLAYING transitions, such as the end of buffering, only
                        // refresh the status text. stop() resets the flag.
                        if (!playingTouched) {
                            LikesManager.setTrack(trackInfo.getArtist(), trackInfo.getTitle());
                            updateNotification();
                            PlayerEvents.post(3, trackInfo);
                        }
                    }


                }

                // The flag is set after the check above, so the first PLAYING still notifies.
                if (newState == PlayerState.PLAYING && !playingTouched) {
                    // Track is playing at first time after activating player
                    playingTouched = true;
                }

                Log.debug(TAG, "Player state internal changed to: " + newState);
                // Posts the display state, so listeners see CONNECTING while the Reconnector runs.
                PlayerEvents.post(1, getDisplayState());
            }
        }
    }

    /**
     * Update notification.
     */
    public static void updateNotification() {
        // Expects trackInfo to be non-null. Both callers check it first.
        ThemeColors.NotificationData data = new ThemeColors.NotificationData(trackInfo.getArtist());

        ThemeColors.show(data, true, true);
    }

    /**
     * Starts endpoint connection in background thread.
     */
    @SuppressLint("WakelockTimeout")
    public static void start() {
        // Runs on the UI thread and acts only from STOPPED. Repeated starts while active are
        // ignored.
        MT.postToUi(new TaskBody() {
            @Override
            public void execute() {
                synchronized (lock) {
                    Log.debug(TAG, "Player start requested. Active state is: " + state);
                    if (state == PlayerState.STOPPED) {
                        if (wakeLock != null) {
                            // A wake lock still present in STOPPED is treated as a broken state
                            // and fails loudly.
                            throw new RuntimeException("Wake lock cannot be non null at this line of code");
                        }
                        if (connector != null) {
                            StreamConnector.cancelConnector(connector);
                        }
                        connector = new StreamConnector(getEndpoint());
                        connector.start();
                        // State is set after the thread starts. This is still ordered correctly,
                        // because the connector's metadata and error callbacks need `lock`, which
                        // this block holds until it ends.
                        state = PlayerState.CONNECTING;
                        PowerManager powerManager = (PowerManager) NoiseApp.instance
                                .getSystemService(Context.POWER_SERVICE);
                        if (powerManager != null) {
                            // A partial wake lock keeps the CPU running with the screen off. It is
                            // acquired with no timeout and released only in stop().
                            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
                            wakeLock.acquire();
                        } else {
                            Log.debug(TAG, "The device has no POWER_SERVICE available");
                        }
                        StatusDisplay.showStatus(AppFiles.getString(Resources2.Strings.player_state_connecting));
                        Log.debug(TAG, "Player started");
                        PlayerEvents.post(1, getDisplayState());
                    }
                }
            }
        });

    }

    /**
     * Stops flows in async manner.
     */
    public static void stopAsync() {
        // Stops on the "misc" thread so the caller does not block on `lock`.
        MT.post("misc", new TaskBody() {
            @Override
            public void execute() {
                stop(false, false);
            }
        });
    }

    /**
     * Stops player. Player stop means cancel connection, stop playing stream
     * and {@link Reconnector}.
     * 
     * @param onError set true if player stopping on error.
     * @param ignoreVolume ignore reset volume.
     */
    public static void stop(final boolean onError, final boolean ignoreVolume) {
        // The measured time includes waiting to acquire `lock`.
        long stopStart = SystemClock.elapsedRealtime();
        synchronized (lock) {
            // On error the Reconnector is left running, because onError starts it again right
            // after stopping.
            boolean reconnectorStopped = onError ? false : Reconnector.stop();

            // Reset volume on stream stop
            if (!switchingEndpoint && !ignoreVolume) {
                VolumeController.setVolume(-1);
            }

            Log.debug(TAG, "Player stop requested. Active state is: " + state + ". Reconnector stopped: " + reconnectorStopped);
            // Stopping an already stopped player only posts an event, and only when a running
            // Reconnector was stopped.
            if (state != PlayerState.STOPPED) {
                playingTouched = false;

                // Stop connector
                if (connector != null) {
                    StreamConnector.cancelConnector(connector);
                }
                // cancel() only sets a flag. The old connector thread may still finish opening its
                // connection after this.
                connector = null;

                // Stop player
                if (streamPlayer != null) {
                    // A close failure is logged so the rest of the cleanup still runs.
                    try {
                        streamPlayer.close();
                    } catch (Throwable e) {
                        Log.error(TAG, "StreamPlayer stop error", e);
                    }
                }
                streamPlayer = null;

                state = PlayerState.STOPPED;

                // Clear track info
                trackInfo = null;
                PlayerEvents.post(3, new Object[] { null });
                LikesManager.reset();
                ThemeColors.hide();
                Log.debug(TAG, "Wakelock instance at player stop: " + wakeLock);
                if (wakeLock != null && wakeLock.isHeld()) {
                    Log.debug(TAG, "Releasing wakelock " + wakeLock);
                    wakeLock.release();
                    wakeLock = null;
                }
                StatusDisplay.showStatus(AppFiles.getString(Resources2.Strings.player_state_stopped));
                Log.debug(TAG, "Player stopped");
                // On error, onError posts the state itself after restarting the Reconnector.
                // Listeners then get CONNECTING rather than a brief STOPPED.
                if (!onError) {
                    PlayerEvents.post(1, getDisplayState());
                }
            } else if (reconnectorStopped) {
                PlayerEvents.post(1, getDisplayState());
            }
        }
        long stopStop = SystemClock.elapsedRealtime();
        Log.debug(TAG, "Stopping time is " + (stopStop - stopStart));
    }

    /**
     * Report error to instance. Now is just crash player and, if required, wake up reconnector.
     * 
     * @param err Error object.
     */
    public static void onError(final ResultError err) {
        synchronized (lock) {
            // Errors reported after a stop are ignored, for example from a connector that was
            // already cancelled.
            boolean stopped = state == PlayerState.STOPPED;
            Log.warn(TAG, "Error occurred: " + err + " (player is stopped: " + stopped + ")");
            if (!stopped) {
                err.printCause();
                StatusDisplay.showError(AppFiles.getString(Resources2.Strings.player_state_player_error));
                // Keeps the volume and leaves the Reconnector to be restarted on the next line.
                stop(true, true);
                Reconnector.start();
                PlayerEvents.post(1, getDisplayState());
            }
        }
    }

    /**
     * Sets metadata for stream.
     * 
     * @param metadata String with metadata.
     */
    public static void setMetadata(final String metadata) {
        synchronized (lock) {
            // Metadata arriving after a stop is dropped, so a late callback cannot bring back
            // track info.
            if (state != PlayerState.STOPPED) {
                Track track = new Track(metadata);
                // An unchanged track triggers no UI updates.
                if (trackInfo == null || !trackInfo.equals(track)) {
                    // Track data changed, notify to UI
                    trackInfo = track;
                    // Outside PLAYING the track is only stored. changeState shows it when PLAYING
                    // is reached.
                    if (state == PlayerState.PLAYING) {
                        // Track not really updated on stop or error
                        StatusDisplay.showStatus(trackInfo.getFullTitle());
                        LikesManager.setTrack(trackInfo.getArtist(), trackInfo.getTitle());
                        updateNotification();
                        PlayerEvents.post(3, trackInfo);
                    }
                }
            }
        }
    }

    /**
     * Stops player and puts it to {@link PlayerState#STOPPED} state.
     */
    public static void stopPlayer(boolean onError, boolean ignoreVolume) {
        stop(onError, ignoreVolume);
    }

    /**
     * Marks player as stopped.
     */
    public static void markStopped() {
        synchronized (lock) {
            state = PlayerState.STOPPED;
            // Only resets state and endpoint. The wake lock, connector and player are left
            // untouched, and no event is posted.
            endpoint = AudioEndpoints.getDefaultEndpoint();
        }
    }

}
