package unnamed;

import ru.ixtelor.dubsteponline.multithreading.MT;

/**
 * Restarts the player after a stream error: it waits, then calls NoisePlayer.start(), and goes on
 * after each new error until the stream plays (onConnected) or the user stops (stop).
 */
public final class Reconnector {
    public static final String TAG = "Reconnector";
    public static final long RETRY_DELAY_MS = 5000;

    private static volatile boolean running;

    private static final TaskBody retry = new TaskBody() {
        @Override
        public void execute() {
            if (running) {
                Log.info(TAG, "Reconnecting");
                NoisePlayer.start();
            }
        }
    };

    private Reconnector() {
    }

    public static boolean isRunning() {
        return running;
    }

    /** Schedules the next attempt and says so on the status line. */
    public static void start() {
        running = true;
        StatusDisplay.showStatus(AppFiles.getString(Resources2.Strings.reconnection_waiting_for_reconnect));
        MT.removeFromUi(retry);
        MT.postToUiDelayed(retry, RETRY_DELAY_MS);
    }

    /** The stream plays again: no more attempts. */
    public static void onConnected() {
        running = false;
        MT.removeFromUi(retry);
    }

    /**
     * Cancels the waiting attempt; the status line no longer says it waits.
     *
     * @return true if the reconnector was running.
     */
    public static boolean stop() {
        boolean wasRunning = running;
        running = false;
        MT.removeFromUi(retry);
        if (wasRunning) {
            StatusDisplay.showStatus(AppFiles.getString(Resources2.Strings.player_state_stopped));
        }
        return wasRunning;
    }

    /** A waiting attempt runs at once, for example when the network comes back. */
    public static void resume() {
        if (running) {
            MT.removeFromUi(retry);
            MT.postToUi(retry);
        }
    }
}
