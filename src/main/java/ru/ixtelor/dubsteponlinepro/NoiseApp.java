package ru.ixtelor.dubsteponlinepro;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import ru.ixtelor.dubsteponlinepro.activities.BaseActivity;
import ru.ixtelor.dubsteponlinepro.audio.AudioRouter;
import ru.ixtelor.dubsteponlinepro.audio.nativelayer.image_effects.BlurEffect;
import ru.ixtelor.dubsteponlinepro.data.DataManager;
import ru.ixtelor.dubsteponlinepro.dialogs.help.FirstWordsHelpDialog;
import ru.ixtelor.dubsteponlinepro.services.MediaServiceManager;
import ru.ixtelor.dubsteponlinepro.services.NoisyReceiver;
import ru.ixtelor.dubsteponlinepro.services.PlaybackController;
import ru.ixtelor.dubsteponlinepro.services.PlayerService;
import ru.ixtelor.dubsteponlinepro.services.ServiceStarter;
import ru.ixtelor.dubsteponlinepro.services.media_session.MediaSessionManager;
import ru.ixtelor.dubsteponlinepro.utils.Network;
import ru.ixtelor.dubsteponlinepro.utils.billing.BillingManager;

import unnamed.AppInitializer;
import unnamed.EventTracker;
import unnamed.Logger;

/**
 * Process-wide application object. It keeps a static instance for the static helpers below and
 * tracks a "pseudo-closed" state, in which the process stays alive but screens, audio routing and
 * the player service are shut down.
 */
public class NoiseApp extends Application {
    private static final String TAG = "NoiseApp";
    public static NoiseApp instance;

    public BillingManager billing;

    /**
     * Starts true so that the first BaseActivity.onCreate runs the reopen path in onAccessed. It
     * is volatile so every thread reads the latest value.
     */
    private static volatile boolean pseudoClosed = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because startPlayerService and onPseudoClosed go through this field and would
        // fail if called before onCreate.
        instance = this;

        Logger.debug(TAG, "onCreate called");

        billing = new BillingManager(this);

        BlurEffect.init(this);
        AudioRouter.init();
        DataManager.init();
        MediaServiceManager.init();
        MediaSessionManager.init();
        ServiceStarter.init();

        Network.register(this);
        // Only a change to connected resumes playback. Losing the connection does nothing here.
        Network.addListener(new Network.ConnectionListener() {

            @Override
            public void onStateChanged(boolean connected) {
                if (connected) {
                    PlaybackController.resume();
                }
            }
        });

        AppInitializer.initialize(this);
        new NoisyReceiver();

        Logger.debug(TAG, "onCreate completed");
    }

    /**
     * Called from every BaseActivity.onCreate. It does work only on the first call after a
     * pseudo-close, and later calls return at once.
     */
    public static void onAccessed() {
        if (!pseudoClosed) {
            return;
        }

        EventTracker.logEvent("NoisyApp", "PseudoClosed:Accessed");

        pseudoClosed = false;

        DataManager.init();

        PlaybackController.resume();

        // The player service is not started until the help sequence has been seen.
        if (FirstWordsHelpDialog.hasSeenHelpSequence()) {
            startPlayerService();
        }
    }

    /**
     * Reloads data and starts the player service.
     */
    public static void restart() {
        DataManager.init();
        startPlayerService();
    }

    public static boolean isPseudoClosed() {
        return pseudoClosed;
    }

    /**
     * The opposite of onAccessed. Setting the flag makes the next activity creation reload data
     * and restart playback.
     */
    public static void onPseudoClosed() {
        EventTracker.logEvent("NoisyApp", "PseudoClosed:Closed");

        pseudoClosed = true;

        AudioRouter.release();
        MediaServiceManager.shutdown();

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
