/*
 * Each screen that extends this class joins a static list in onCreate and leaves it in onDestroy,
 * so finishAll can close every live screen at once. A subclass passes event ids to registerEvents
 * before calling super.onCreate; onCreate then wraps them in one PlayerEvents listener that
 * forwards to onEvent, and onDestroy removes that listener. NoiseApp.ensureStarted runs last in
 * onCreate, after the screen is pooled and subscribed.
 */
package ru.ixtelor.dubsteponline.activities;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import ru.ixtelor.dubsteponline.NoiseApp;

import unnamed.Log;
import unnamed.PlayerEvents;

/**
 * Base for every screen. It keeps a pool of live activities for finishAll, routes player events
 * to onEvent, and tells NoiseApp when a screen is created.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";
    
    /**
     * Static, so it holds screen references for the whole process; each entry added in onCreate is
     * dropped either in onDestroy or by finishAll.
     */
    private static final List<Activity> activeActivities = new ArrayList<>();
    private static final int[] EMPTY_IDS = new int[0];

    /**
     * Starts true because a screen counts as paused until its first onResume.
     */
    private boolean paused = true;
    private boolean destroyed = false;

    /**
     * Read only once, in onCreate, so registerEvents must be called before super.onCreate; later
     * calls change the field but not the listener already added.
     */
    private int[] eventIds;

    private PlayerEvents.PlayerEventListener eventListener;

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * No-op hook. Subclasses override it for the ids they passed to registerEvents.
     */
    public void onEvent(int id, Object... args) {

    }

    public void registerEvents(int ... ids) {
        eventIds = ids;
    }

    private void registerEventIds() {
        // Null or empty ids leave eventListener null, so no listener is added and onDestroy has
        // nothing to remove.
        if (eventIds == null || eventIds.length == 0) {
            eventIds = EMPTY_IDS;
        }

        if (eventIds.length != 0) {
            eventListener = new PlayerEvents.PlayerEventListener() {
                @Override
                public void onEvent(int id, Object... args) {
                    BaseActivity.this.onEvent(id, args);
                }
            };

            PlayerEvents.addListener(eventListener, eventIds);
        }
    }

    /**
     * Each pass removes index 0 before finishing it, so the list shrinks every time and the loop
     * ends when it is empty; a later onDestroy then finds nothing left to remove.
     */
    public static void finishAll() {
        while (activeActivities.size() != 0) {
            activeActivities.remove(0).finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);

        Log.info(TAG, "Activity onCreate: " + this);

        // Registering this activity to the "exit all" pool
        activeActivities.add(this);

        registerEventIds();

        NoiseApp.ensureStarted();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.info(TAG, "Activity onDestroy: " + this);

        activeActivities.remove(this);

        destroyed = true;

        // Null when the screen registered no ids.
        if (eventListener != null) {
            PlayerEvents.removeListener(eventListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.info(TAG, "Activity onPause: " + this);
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.info(TAG, "Activity onResume: " + this);
        paused = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.info(TAG, "Activity onSaveInstanceState: " + this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.info(TAG, "Activity onStop: " + this);
    }
}
