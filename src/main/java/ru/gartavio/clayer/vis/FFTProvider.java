/*
 * Computes a coarse audio spectrum on a background thread started once when the class loads, and
 * hands it to registered listeners. While playback runs, the EQ visualisation is selected and an
 * activity is displayed, the thread fills SRC_SPECTRUM_BINS through
 * LayerIIIFrame.calculateSpectrum about every 20 ms. It averages those values into EQ_BINS_COUNT
 * bins and posts a runnable through Resources.post that copies them into SPECTRUM_BINS, updates
 * the peak-hold state in SPECTRUM and calls the listeners. When any of those conditions fails, it
 * posts one zeroing pass and then polls every 250 ms.
 */
package ru.gartavio.clayer.vis;

import android.os.SystemClock;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.gartavio.clayer.LayerIIIFrame;
import ru.gartavio.clayer.SamplesBuffer;
import ru.ixtelor.dubsteponline.Resources;
import ru.ixtelor.dubsteponline.activities.ModiActivity;
import ru.ixtelor.dubsteponline.service.ServiceInterface;

public class FFTProvider {
    public interface FFTListener {
        void fftUpdated();
    };

    private final static String TAG = "FFTProvider";
    protected final static int EQ_BINS_COUNT = 80;

    /**
     * Written only from runnables posted through Resources.post, and read there by
     * Spectrum.actualize.
     */
    protected static float[] SPECTRUM_BINS = new float[EQ_BINS_COUNT];
    /**
     * Staging copy filled by the calculator thread, so SPECTRUM_BINS is never written while it is
     * being averaged; both sides lock this array.
     */
    private static float[] NON_UI_SPECTRUM_BINS = new float[EQ_BINS_COUNT];
    static float[] SRC_SPECTRUM_BINS = new float[SamplesBuffer.SPECTRUM_BUFFERSIZE];

    /**
     * Only the calculator thread writes this flag. It is set false after every calculation, so
     * each pause posts exactly one zeroing runnable instead of one every 250 ms.
     */
    static boolean mSpectrumBinsZeroed = true;

    public static Spectrum SPECTRUM = new Spectrum();

    /**
     * Weak references let a listener be collected without unregistering; notifyCallbacks prunes
     * the cleared entries.
     */
    private static final List<WeakReference<FFTListener>> mCallbacks = new ArrayList<WeakReference<FFTListener>>();

    static {
        Thread calculator = new Thread("fft_calculator") {
            @Override
            public void run() {
                this.setPriority(java.lang.Thread.NORM_PRIORITY);
                for(;;) {
                    if (!ServiceInterface.isPlaying() || !OscView.spectrumEnabled() || !ModiActivity.isAnyActivityDisplaying()) {
                        if (!mSpectrumBinsZeroed) {
                            mSpectrumBinsZeroed = true;
                            Resources.post(new Runnable() {
                                @Override
                                public void run() {
                                    Arrays.fill(SPECTRUM_BINS, 0f);
                                    SPECTRUM.actualize();
                                    notifyCallbacks();
                                }
                            });
                            Log.e(TAG, "Zeroing spectrum bins");
                        }

                        try {
                            Thread.sleep(250);
                        } catch (Throwable err) {

                        }

                        continue;
                    }

                    long calc_time = SystemClock.elapsedRealtime();
                    LayerIIIFrame.calculateSpectrum(SRC_SPECTRUM_BINS);
                    aliasBins();
                    mSpectrumBinsZeroed = false;

                    calc_time = SystemClock.elapsedRealtime() - calc_time;
                    // Keeps the loop near a 20 ms period: a 7 ms calculation sleeps 13 ms, and a
                    // calculation of 20 ms or more does not sleep at all.
                    long sleep_time = 20 - calc_time;
                    if (sleep_time > 0) {
                        try {
                            Thread.sleep(sleep_time);
                        } catch (Throwable err) {

                        }
                    }
                }
            }
        };
        calculator.start();
    }

    /**
     * Averages vals[idx] through vals[idx + width] inclusive, which is width + 1 values, so
     * adjacent bins share one source value; the end is clipped to the last buffer index.
     */
    private static float approxBinValue(float[] vals, int idx, int width) {
        float val = 0;
        int count = 0;
        int width_cap = Math.min(idx + width, SamplesBuffer.SPECTRUM_BUFFERSIZE-1);
        for (int i = idx; i <= width_cap; ++i) {
            val += vals[i];
            ++count;
        }
        return val/count;
    }

    static void aliasBins() {
        // Integer division, so with a 400-value buffer the width is 5 and bin 3 averages indices
        // 15 to 20.
        final int bin_freq_width = SamplesBuffer.SPECTRUM_BUFFERSIZE/EQ_BINS_COUNT;

        synchronized (NON_UI_SPECTRUM_BINS) {
            for (int i = 0; i < EQ_BINS_COUNT; ++i) {
                NON_UI_SPECTRUM_BINS[i] = approxBinValue(SRC_SPECTRUM_BINS, i*bin_freq_width, bin_freq_width);
            }
        }

        Resources.post(new Runnable() {
            @Override
            public void run() {
                synchronized (NON_UI_SPECTRUM_BINS) {
                    System.arraycopy(NON_UI_SPECTRUM_BINS, 0, SPECTRUM_BINS, 0, EQ_BINS_COUNT);
                }
                SPECTRUM.actualize();
                notifyCallbacks();
            }
        });
    }

    /**
     * Runs while holding the list lock, so listeners are called under it. After a cleared
     * reference is removed, i-- keeps the next entry from being skipped.
     */
    static void notifyCallbacks() {
        synchronized (mCallbacks) {
            for (int i = 0; i < mCallbacks.size(); ++i) {
                WeakReference<FFTListener> ref = mCallbacks.get(i);
                FFTListener l = ref.get();
                if (l == null) {
                    mCallbacks.remove(i--);
                } else {
                    l.fftUpdated();
                }
            }
        }
    }

    /* Register fft update callback. Weak reference is used, so it's up to callee
     * make sure its instance is not garbage collected.
     */
    public static void registerForUpdates(FFTListener listener) {
        // No duplicate check, so a listener registered twice is called twice per update.
        synchronized (mCallbacks) {
            mCallbacks.add(new WeakReference<FFTListener>(listener));
        }
    }

    /**
     * Peak-hold markers for the spectrum bars. The peaks and their timestamps are static, so every
     * Spectrum instance shares them.
     */
    public static class Spectrum {
        private final static long DROP_TIMEOUT = 750;
        private final static float DROP_DELTA = 0.009f;

        private final static float[] SPECTRUM_PEAKS = new float[EQ_BINS_COUNT];
        private final static long[] SPECTRUM_PEAKS_TIMEOUTS = new long[EQ_BINS_COUNT];

        /**
         * Scales the held peak, expected as a fraction, by basis; for example, a peak of 0.5 with
         * basis 200 gives 200 * 0.5 = 100.
         */
        public float getBinLimitValue(float basis, int bin_idx) {
            return SPECTRUM_PEAKS[bin_idx]*basis;
        }

        private void reset() {
            for (int i = 0; i < EQ_BINS_COUNT; i++) {
                SPECTRUM_PEAKS[i] = 0;
                SPECTRUM_PEAKS_TIMEOUTS[i] = 0;
            }
        }

        /**
         * Raises each peak to the current bin when the bin is higher and restarts that bin's hold
         * timer; lower values leave the peak unchanged.
         */
        final void actualize() {
            long time_now = SystemClock.elapsedRealtime();

            for (int i = 0; i < EQ_BINS_COUNT; ++i) {
                float new_bin = SPECTRUM_BINS[i];
                if (new_bin > SPECTRUM_PEAKS[i]) {
                    SPECTRUM_PEAKS[i] = new_bin;
                    SPECTRUM_PEAKS_TIMEOUTS[i] = time_now;
                }
            }
        }

        /**
         * Once a peak has been held 750 ms, each call lowers it by DROP_DELTA. The timestamp is
         * not refreshed, so the drop repeats on every later call, and the decay speed depends on
         * how often this is called. For example, a peak of 0.05 reaches 0 on the sixth call, where
         * the timer is cleared. Returns true whenever a peak moved, so the caller can redraw.
         */
        public boolean tick() {
            boolean need_invalidate = false;
            long time_now = SystemClock.elapsedRealtime();

            for (int i = 0; i < EQ_BINS_COUNT; ++i) {
                long bin_timeout = SPECTRUM_PEAKS_TIMEOUTS[i];
                if (bin_timeout != 0 && time_now - bin_timeout >= DROP_TIMEOUT) {
                    SPECTRUM_PEAKS[i] -= DROP_DELTA;
                    if (SPECTRUM_PEAKS[i] < 0) {
                        SPECTRUM_PEAKS[i] = 0;
                        SPECTRUM_PEAKS_TIMEOUTS[i] = 0;
                    }
                    need_invalidate = true;
                }
            }

            return need_invalidate;
        }
    };
}
