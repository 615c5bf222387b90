package ru.ixtelor.dubsteponlinepro.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import ru.ixtelor.dubsteponlinepro.NoiseApp;
import ru.ixtelor.dubsteponlinepro.controls.FitSystemWindowsLayout;
import ru.ixtelor.dubsteponlinepro.multithreading.MT;
import ru.ixtelor.dubsteponlinepro.utils.Analytics;

import unnamed.EventTracker;
import unnamed.Logger;
import unnamed.Task;

/**
 * Base for every screen. It keeps a pool of live activities for finishAll, routes Analytics events
 * to onEvent, hides the system bars after idle time, and tells NoiseApp when a screen is created.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";
    
    /**
     * Idle time before the bars are hidden. Each user interaction restarts the 4000 ms countdown.
     */
    private static final int HIDE_DELAY_MS = 4000;
    /**
     * Activities that have been created and not yet destroyed. Entries are added in onCreate and
     * removed in onDestroy or finishAll.
     */
    private static final List<Activity> activeActivities = new ArrayList<>();
    private static final int[] EMPTY_IDS = new int[0];

    /**
     * Stays true until the first onResume.
     */
    private boolean paused = true;
    private boolean destroyed = false;
    private boolean hideDecorations = false;
    private Task hideDecorationsTask = new Task() {
        @Override
        public void run() {
            hideDecorationsFor(BaseActivity.this);
            Logger.info(TAG, "Hiding decorations");
        }
    };

    private int[] eventIds;

    private Analytics.EventListener eventListener;

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setHideDecorations(boolean value) {
        hideDecorations = value;
    }

    /**
     * No-op hook. Subclasses override it for the ids they passed to setEventIds.
     */
    public void onEvent(int id, Object... args) {

    }

    /**
     * Must be called before super.onCreate, because registerEventIds reads these ids during
     * onCreate.
     */
    public void setEventIds(int ... ids) {
        eventIds = ids;
    }

    /**
     * With null or no ids, no listener is registered and eventListener stays null.
     */
    private void registerEventIds() {
        if (eventIds == null || eventIds.length == 0) {
            eventIds = EMPTY_IDS;
        } else {
            int[] newEventIds = new int[eventIds.length + EMPTY_IDS.length];
            System.arraycopy(eventIds, 0, newEventIds, 0, eventIds.length);
            System.arraycopy(EMPTY_IDS, 0, newEventIds, eventIds.length, EMPTY_IDS.length);
            eventIds = newEventIds;
        }

        if (eventIds.length != 0) {
            eventListener = new Analytics.EventListener() {
                @Override
                public void onEvent(int id, Object... args) {
                    BaseActivity.this.onEvent(id, args);
                }
            };

            Analytics.addEventListener(eventListener, eventIds);
        }
    }

    /**
     * Each entry is removed before finish(), because finish() does not run onDestroy right away.
     * The loop therefore always empties the list.
     */
    public static void finishAll() {
        while (activeActivities.size() != 0) {
            activeActivities.remove(0).finish();
        }
    }

    public static void hideDecorationsFor(BaseActivity activity) {
        activity.hideSystemDecorations();
    }

    /**
     * The immersive flag needs API 19 (KITKAT). The flags are applied only when the layout reports
     * side insets.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void hideSystemDecorations() {
        if (FitSystemWindowsLayout.hasSideInsets()) {
            findViewById(2131230788).setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    public void notifyResumed() {
        EventTracker.trackScreen(this, this);
    }

    /**
     * Cancelling before posting keeps at most one pending hide, so repeated calls push it back
     * rather than stacking.
     */
    private void scheduleHideDecorations() {
        if (!hideDecorations || (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)) {
            return;
        }

        MT.cancel(hideDecorationsTask);
        MT.postDelayed(hideDecorationsTask, HIDE_DELAY_MS);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);

        Logger.info(TAG, "Activity onCreate: " + this);

        // The hide runs 4000 ms later, so the content view set by the subclass after this call
        // exists by then.
        scheduleHideDecorations();

        // Registering this activity to the "exit all" pool
        activeActivities.add(this);

        registerEventIds();

        NoiseApp.onAccessed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "Activity onDestroy: " + this);

        // Stops a pending hide from running against a destroyed activity.
        MT.cancel(hideDecorationsTask);
        activeActivities.remove(this);

        destroyed = true;

        // Null when no event ids were registered.
        if (eventListener != null) {
            Analytics.removeEventListener(eventListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info(TAG, "Activity onPause: " + this);
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info(TAG, "Activity onResume: " + this);
        paused = false;
        notifyResumed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.info(TAG, "Activity onSaveInstanceState: " + this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info(TAG, "Activity onStop: " + this);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        scheduleHideDecorations();
    }
}
