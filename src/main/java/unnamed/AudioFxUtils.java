package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;

import ru.ixtelor.dubsteponline.NoiseApp;

/**
 * The system's audio effects (AudioFx), the alternative to the built-in equalizer. While they are
 * enabled, the player's audio session is kept open for them: the open broadcast is sent for the
 * session StreamPlayer reported, and the close broadcast when AudioFx is disabled or the player
 * reports a new session. Session id 0 means no session, since no AudioTrack gets that id.
 */
public class AudioFxUtils {

    public static final String TAG = "AudioFxUtils";
    private static final String ENABLED_KEY = "audiofx_enabled";

    /**
     * A plain field, because Kotlin only sees a Java static field as a property. Written by
     * setEnabled only.
     */
    public static volatile boolean isAudioFxEnabled = KeyedStorage.getBoolean(ENABLED_KEY);

    private static volatile int audioSessionId;
    private static int openedSessionId;

    /**
     * Stores the flag and opens or closes the player's session.
     */
    public static synchronized void setEnabled(Context context, boolean enabled) {
        isAudioFxEnabled = enabled;
        KeyedStorage.putBoolean(ENABLED_KEY, enabled);
        updateSession(context);
    }

    /**
     * Called by the audio engine each time it creates its AudioTrack. If AudioFx is enabled, the
     * previous session is closed and this one opened.
     */
    public static synchronized void setAudioSessionId(int sessionId) {
        audioSessionId = sessionId;
        updateSession(NoiseApp.instance);
    }

    /**
     * Starts the system's effect panel for the player's session. ActivityNotFoundException is
     * thrown when the device has no such panel (the manifest's queries make it visible).
     */
    public static void openSettings(Activity activity) {
        Intent intent = sessionIntent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, activity, audioSessionId);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            throw new ActivityNotFoundException();
        }
        // The panel is documented to be started for a result; the result is not used.
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Brings the opened session in line with the flag and the current session id, sending
     * nothing when it already is.
     */
    private static void updateSession(Context context) {
        int wanted = isAudioFxEnabled ? audioSessionId : 0;
        if (wanted == openedSessionId) {
            return;
        }
        if (openedSessionId != 0) {
            sendSession(context, AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION, openedSessionId);
        }
        if (wanted != 0) {
            sendSession(context, AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION, wanted);
        }
        openedSessionId = wanted;
    }

    private static void sendSession(Context context, String action, int sessionId) {
        Log.debug(TAG, action + " for session " + sessionId);
        context.sendBroadcast(sessionIntent(action, context, sessionId));
    }

    /** An AudioEffect intent for this app's music on the session. */
    private static Intent sessionIntent(String action, Context context, int sessionId) {
        Intent intent = new Intent(action);
        intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, sessionId);
        intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.getPackageName());
        intent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC);
        return intent;
    }
}
