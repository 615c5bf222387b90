/*
 * Keeps a shared spectrum current for display: when the class loads, its static block starts a
 * thread that runs LayerIIIFrame.initCQT and then loops. While playing, spectrum display and a
 * visible activity all hold, the thread fills SRC_SPECTRUM_BINS roughly every 20 ms and posts a
 * copy into SPECTRUM_BINS through Resources.post. The posted step then updates the peak state in
 * SPECTRUM and notifies listeners. When any condition fails, one zeroing step is posted and the
 * thread re-checks every 250 ms. Listeners are held weakly and dropped during notification once
 * collected.
 */
package ru.gartavio.clayer.vis;

import android.os.SystemClock;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.gartavio.clayer.LayerIIIFrame;
import ru.ixtelor.dubsteponline.Resources;
import ru.ixtelor.dubsteponline.activities.ModiActivity;
import ru.ixtelor.dubsteponline.service.ServiceInterface;

public class CQTProvider
{
    private static final String TAG = "CQTProvider";

    public static final int CQT_SIZE = LayerIIIFrame.getCQTSize();

    /**
     * Written only inside runnables passed to Resources.post; Spectrum.actualize reads it to raise
     * peaks.
     */
    protected static float[] SPECTRUM_BINS = new float[CQT_SIZE];
    /**
     * Also the lock object, so calculation and the copy in copyToUI never overlap on this array.
     */
    static float[] SRC_SPECTRUM_BINS = new float[CQT_SIZE];
    /**
     * Starts true so no zeroing is posted before the first calculation; reset to true so zeroing
     * is posted once per stop, not every 250 ms.
     */
    static boolean mSpectrumBinsZeroed = true;
    public static Spectrum SPECTRUM = new Spectrum();

    private static final List<WeakReference<CQTListener>> mCallbacks = new ArrayList<>();

    static
    {
        Thread calculator = new Thread("fft_calculator")
        {
            @Override
            public void run()
            {
                Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
                long start_ms = SystemClock.elapsedRealtime();
                // Runs on the new thread, so the static initializer returns without waiting for
                // CQT setup.
                LayerIIIFrame.initCQT();
                Log.e(TAG,"CQT init time = "+(SystemClock.elapsedRealtime()-start_ms)+"   Bins count = "+CQT_SIZE);
                while(true)
                {
                    if(ServiceInterface.isPlaying() && OscView.spectrumEnabled() && ModiActivity.isAnyActivityDisplaying())
                    {
                        long calc_time = SystemClock.elapsedRealtime();
                        synchronized(SRC_SPECTRUM_BINS)
                        {
                            LayerIIIFrame.calculateSpectrum(SRC_SPECTRUM_BINS);
                        }
                        copyToUI();
                        mSpectrumBinsZeroed = false;
                        calc_time = SystemClock.elapsedRealtime()-calc_time;
                        // Keeps cycles near 20 ms: a 7 ms calculation sleeps 13 ms, while one
                        // taking 20 ms or more loops again at once.
                        long sleep_time = 20-calc_time;
                        if(sleep_time>0)
                        {
                            try
                            {
                                Thread.sleep(sleep_time);
                            }catch(Throwable err){}
                        }
                    }else
                    {
                        if(!mSpectrumBinsZeroed)
                        {
                            mSpectrumBinsZeroed = true;
                            Resources.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Zeroed bins do not lower peaks, because actualize only
                                    // raises them; tick lets them fall afterwards.
                                    Arrays.fill(SPECTRUM_BINS,0f);
                                    SPECTRUM.actualize();
                                    notifyCallbacks();
                                }
                            });
                            Log.e(TAG,"Zeroing spectrum bins");
                        }
                        try
                        {
                            Thread.sleep(250);
                        }catch(Throwable err){}
                    }
                }
            }
        };
        calculator.start();
    }

    /**
     * Each call queues its own runnable, and the copy is taken when it runs, so it gets the bins
     * current at that moment.
     */
    static void copyToUI()
    {
        Resources.post(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized(SRC_SPECTRUM_BINS)
                {
                    System.arraycopy(SRC_SPECTRUM_BINS,0, SPECTRUM_BINS,0,CQT_SIZE);
                }
                SPECTRUM.actualize();
                notifyCallbacks();
            }
        });
    }

    static void notifyCallbacks()
    {
        synchronized(mCallbacks)
        {
            // Index loop with index-- after removal: removing entry 2 sets index to 1, and the
            // increment then visits the former entry 3.
            for(int index=0;index<mCallbacks.size();index++)
            {
                WeakReference<CQTListener> ref = mCallbacks.get(index);
                CQTListener l = ref.get();
                if(l==null)
                {
                    mCallbacks.remove(index--);
                    continue;
                }
                l.cqtUpdated();
            }
        }
    }

    public static class Spectrum
    {
        /**
         * A peak holds for 750 ms after its last rise, then loses 0.009 on each tick call.
         */
        private static final long DROP_TIMEOUT = 750;
        private static final float DROP_DELTA = 0.009f;

        /**
         * Static, so every Spectrum instance shares one set of peaks.
         */
        private static final float[] SPECTRUM_PEAKS = new float[CQT_SIZE];
        private static final long[] SPECTRUM_PEAKS_TIMEOUTS = new long[CQT_SIZE];

        /**
         * Scales the bin's current peak, e.g. peak 0.5 with basis 200 gives 100.
         */
        public float getBinLimitValue(float basis, int bin_idx)
        {
            return SPECTRUM_PEAKS[bin_idx]*basis;
        }

        /**
         * A timeout of 0 marks a bin as resting, so tick skips it.
         */
        private void reset()
        {
            for(int i=0;i< CQT_SIZE;i++)
            {
                SPECTRUM_PEAKS[i] = 0f;
                SPECTRUM_PEAKS_TIMEOUTS[i] = 0;
            }
        }

        /**
         * Only raises a peak and restarts its hold time; a lower value leaves both untouched.
         */
        final void actualize()
        {
            long time_now = SystemClock.elapsedRealtime();
            for(int i=0;i< CQT_SIZE;i++)
            {
                final float new_bin = SPECTRUM_BINS[i];
                if(new_bin>SPECTRUM_PEAKS[i])
                {
                    SPECTRUM_PEAKS[i] = new_bin;
                    SPECTRUM_PEAKS_TIMEOUTS[i] = time_now;
                }
            }
        }

        /**
         * Drop speed depends on how often the caller ticks: a peak of 0.02 past its hold goes
         * 0.011, 0.002, then clamps to 0 and rests. Returns true if any peak moved, so the caller
         * knows to redraw.
         */
        public boolean tick()
        {
            boolean need_invalidate = false;
            long time_now = SystemClock.elapsedRealtime();
            for(int i=0;i< CQT_SIZE;i++)
            {
                long bin_timeout = SPECTRUM_PEAKS_TIMEOUTS[i];
                if(bin_timeout!=0 && time_now-bin_timeout>=DROP_TIMEOUT)
                {
                    SPECTRUM_PEAKS[i]-=DROP_DELTA;
                    if(SPECTRUM_PEAKS[i]<0f)
                    {
                        SPECTRUM_PEAKS[i] = 0f;
                        SPECTRUM_PEAKS_TIMEOUTS[i] = 0;
                    }
                    need_invalidate = true;
                }
            }
            return need_invalidate;
        }
    }


    public interface CQTListener
    {
        void cqtUpdated();
    }

    /**
     * Held weakly, so the caller must keep its own reference or the listener is pruned;
     * registering twice gives two notifications.
     */
    public static void registerForUpdates(CQTListener l)
    {
        synchronized(mCallbacks)
        {
            mCallbacks.add(new WeakReference<>(l));
        }
    }
}
