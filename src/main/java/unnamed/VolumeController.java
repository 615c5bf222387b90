package unnamed;

import android.os.SystemClock;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.ixtelor.dubsteponline.multithreading.MT;

/**
 * The player's volume and the sleep timer. Event 6 tells of each change and of each second of a
 * running timer; when its time is up the volume fades out, playback stops and the timer resets
 * (event 7, as when the user turns it off).
 */
public final class VolumeController {
    public static final String TAG = "VolumeController";

    /** getState() values. */
    public static final int STATE_OFF = -1, STATE_RUNNING = 0, STATE_FADING = 1;

    public static final long TICK_MS = 1000;
    public static final long FADE_MS = 10000;
    public static final long FADE_STEP_MS = 100;

    public static class TimerPreset {
        private final int labelRes;
        private final long durationMs;

        TimerPreset(int labelRes, int minutes) {
            this.labelRes = labelRes;
            this.durationMs = minutes * 60000L;
        }

        public CharSequence getLabel() {
            return AppFiles.getString(labelRes);
        }

        public long getDurationMs() {
            return durationMs;
        }
    }

    private static final List<TimerPreset> PRESETS = Collections.unmodifiableList(Arrays.asList(
            new TimerPreset(Resources2.Strings.timer_preset_15_minutes, 15),
            new TimerPreset(Resources2.Strings.timer_preset_30_minutes, 30),
            new TimerPreset(Resources2.Strings.timer_preset_60_minutes, 60),
            new TimerPreset(Resources2.Strings.timer_preset_90_minutes, 90),
            new TimerPreset(Resources2.Strings.timer_preset_120_minutes, 120)));

    private static int activeTimer = -1;
    private static int state = STATE_OFF;
    private static long endTime;
    private static volatile float volume = 1f;

    private static final TaskBody tick = new TaskBody() {
        @Override
        public void execute() {
            onTick();
        }
    };

    private VolumeController() {
    }

    public static List<TimerPreset> getTimerPresets() {
        return PRESETS;
    }

    /** The index of the running preset, or -1. */
    public static synchronized int getActiveTimer() {
        return activeTimer;
    }

    public static synchronized int getState() {
        return state;
    }

    public static synchronized long getRemainingMillis() {
        return state == STATE_OFF ? 0 : Math.max(0, endTime - SystemClock.elapsedRealtime());
    }

    /** The volume the player plays at, 0 to 1. */
    public static float getVolume() {
        return volume;
    }

    /** A volume in percent; -1 restores the full volume. */
    public static void setVolume(int percent) {
        volume = percent < 0 ? 1f : Math.min(percent, 100) / 100f;
    }

    /** Starts the preset with the index, or turns the timer off for -1. */
    public static void setTimer(int presetIndex) {
        synchronized (VolumeController.class) {
            MT.removeFromUi(tick);
            if (presetIndex < 0 || presetIndex >= PRESETS.size()) {
                activeTimer = -1;
                state = STATE_OFF;
            } else {
                activeTimer = presetIndex;
                state = STATE_RUNNING;
                endTime = SystemClock.elapsedRealtime() + PRESETS.get(presetIndex).getDurationMs();
                MT.postToUiDelayed(tick, TICK_MS);
            }
        }
        // A fade that was under way is undone.
        setVolume(-1);
        PlayerEvents.post(6);
        if (presetIndex < 0) {
            PlayerEvents.post(7);
        }
    }

    /**
     * Runs on the UI thread: a tick each second until the end, then the fade in small steps, then
     * the stop.
     */
    private static void onTick() {
        long remaining;
        synchronized (VolumeController.class) {
            if (state == STATE_OFF) {
                return;
            }
            remaining = endTime - SystemClock.elapsedRealtime();
            if (remaining <= 0 && state == STATE_RUNNING) {
                state = STATE_FADING;
                endTime = SystemClock.elapsedRealtime() + FADE_MS;
                remaining = FADE_MS;
            }
        }
        if (state == STATE_FADING) {
            if (remaining <= 0) {
                Log.info(TAG, "Sleep timer is up");
                NoisePlayer.stopAsync();
                synchronized (VolumeController.class) {
                    activeTimer = -1;
                    state = STATE_OFF;
                }
                PlayerEvents.post(6);
                PlayerEvents.post(7);
                return;
            }
            setVolume((int) (100 * remaining / FADE_MS));
            MT.postToUiDelayed(tick, FADE_STEP_MS);
        } else {
            MT.postToUiDelayed(tick, Math.min(TICK_MS, remaining));
        }
        PlayerEvents.post(6);
    }
}
