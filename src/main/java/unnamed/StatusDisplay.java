package unnamed;

import android.widget.Toast;

import ru.ixtelor.dubsteponline.NoiseApp;
import ru.ixtelor.dubsteponline.multithreading.MT;

/**
 * The status line of the player (connecting, the track playing, an error), which the main screen
 * and the notification show, and short messages for the user.
 */
public final class StatusDisplay {
    /** Null until the first status: the player starts stopped. */
    private static String statusText;

    private StatusDisplay() {
    }

    public static synchronized String getStatusText() {
        return statusText != null ? statusText : AppFiles.getString(Resources2.Strings.player_state_stopped);
    }

    /** Sets the status line and posts event 2. */
    public static void showStatus(String text) {
        synchronized (StatusDisplay.class) {
            statusText = text == null ? "" : text;
        }
        PlayerEvents.post(2);
    }

    /** An error goes on the status line and, as it is soon replaced there, in a message too. */
    public static void showError(String text) {
        showStatus(text);
        show(text);
    }

    /** A short message, shown as a toast on the UI thread. */
    public static void show(final String message) {
        MT.postToUi(new TaskBody() {
            @Override
            public void execute() {
                Toast.makeText(NoiseApp.instance, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
