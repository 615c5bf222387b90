package ru.ixtelor.dubsteponline;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import ru.ixtelor.dubsteponline.activities.BaseActivity;
import ru.ixtelor.dubsteponline.audio.nativelayer.image_effects.BlurEffect;
import ru.ixtelor.dubsteponline.dialogs.help.FirstWordsHelpDialog;
import ru.ixtelor.dubsteponline.services.NoisyReceiver;
import ru.ixtelor.dubsteponline.services.PlayerService;
import ru.ixtelor.dubsteponline.utils.Network;

import unnamed.Log;
import unnamed.NoisePlayer;
import unnamed.Reconnector;

/**
 * Process-wide application object. It keeps a static instance for the static helpers below and
 * tracks an "exiting" state, in which the process stays alive but screens, the player and the
 * player service are shut down.
 */
public class NoiseApp extends Application {
    private static final String TAG = "NoiseApp";
    public static NoiseApp instance;

    /**
     * Starts true so that the first BaseActivity.onCreate runs the reopen path in ensureStarted.
     * It is volatile so every thread reads the latest value.
     */
    private static volatile boolean exiting = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because startPlayerService and exit go through this field and would
        // fail if called before onCreate.
        instance = this;

        Log.debug(TAG, "onCreate called");

        BlurEffect.init(this);
        NoisePlayer.markStopped();

        Network.register(this);
        // Only a change to connected resumes playback. Losing the connection does nothing here.
        Network.addListener(new Network.ConnectivityListener() {

            @Override
            public void onConnectivityChanged(boolean connected) {
                if (connected) {
                    Reconnector.resume();
                }
            }
        });

        new NoisyReceiver();

        Log.debug(TAG, "onCreate completed");
    }

    /**
     * Called from every BaseActivity.onCreate and by the receivers. It does work only on the first
     * call after an exit, and later calls return at once.
     */
    public static void ensureStarted() {
        if (!exiting) {
            return;
        }

        exiting = false;

        Reconnector.resume();

        // The player service is not started until the help sequence has been seen.
        if (FirstWordsHelpDialog.isHelpSeen()) {
            startPlayerService();
        }
    }

    /**
     * Starts the player service once the help sequence has been seen.
     */
    public static void setHelpSequenceShown() {
        startPlayerService();
    }

    /**
     * Skipping the help sequence counts as seeing it.
     */
    public static void onHelpSkipped() {
        setHelpSequenceShown();
    }

    public static boolean isExiting() {
        return exiting;
    }

    /**
     * The opposite of ensureStarted. Setting the flag makes the next activity creation start the
     * service again.
     */
    public static void exit() {
        exiting = true;

        NoisePlayer.stop(false, false);

        instance.stopService(new Intent(instance, PlayerService.class));

        BaseActivity.finishAll();
    }

    /**
     * From API 26 (O), starting a service from the background requires startForegroundService. The
     * started service must then call startForeground soon after.
     */
    private static void startPlayerService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            instance.startForegroundService(new Intent(instance, PlayerService.class));
        } else {
            instance.startService(new Intent(instance, PlayerService.class));
        }
    }
}
