/*
 * Feeds a synthetic 1 kHz stereo tone into SpectrumPipeline and checks that the output bands peak
 * where the log band mapping predicts, far above two distant bands. It then taps the visuals
 * container to cycle through the eight visuals, checking the stored preference, that only one
 * pipeline listener is registered, and that the cycle wraps to the first. Last, a freshly built
 * MainActivity must restore the visual chosen last.
 */
package ru.ixtelor.dubsteponline.controls.visuals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.ixtelor.dubsteponline.activities.MainActivity;
import unnamed.MainScreen;
import unnamed.R;
import unnamed.SpectrumPipeline;

@RunWith(RobolectricTestRunner.class)
public class VisualsTest {
    @Test
    public void toneBandsPeakAtTheToneAndATapShowsTheNextVisual() throws Exception {
        MainActivity activity = MainScreen.openHelpSeen();
        VisualsSwitchContainer container = activity.findViewById(R.id.visuals_container);

        // 1 kHz in both channels, as StreamPlayer pushes what it plays
        float[] pcm = new float[2 * 11289];
        // Samples are interleaved left and right, so i / 2 is the frame index and both channels of
        // a frame get the same value. 11289 frames at 44100 Hz last about 0.256 s.
        for (int i = 0; i < pcm.length; i++)
            pcm[i] = (float) (0.5 * Math.sin(2 * Math.PI * 1000 * (i / 2) / 44100));
        float[] bands = new float[256];
        int peak = 0;
        // Pushes the tone and reads the bands until some band is non-zero or 5 s pass. peak keeps
        // the index of the largest band seen so far.
        for (long end = System.currentTimeMillis() + 5000; bands[peak] == 0 && System.currentTimeMillis() < end; ) {
            SpectrumPipeline.pushSamples(pcm, pcm.length);
            // Sleeping 20 ms and then idling the main looper lets any output posted to it arrive
            // before the bands are copied.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            SpectrumPipeline.copyOutputBands(bands);
            for (int b = 0; b < 256; b++)
                if (bands[b] > bands[peak])
                    peak = b;
        }
        // band b starts at FFT bin 6 * (1673 / 6)^(b / 255); 1 kHz is bin 1000 * 4096 / 44100
        assertEquals(255 * Math.log(1000 * 4096 / 44100.0 / 6) / Math.log(1673 / 6.0), peak, 1.0);
        // Bands 40 and 200 lie far below and far above the tone, and each must be under a
        // hundredth of the peak.
        assertTrue(bands[peak] > 100 * bands[40] && bands[peak] > 100 * bands[200]);

        // the eight visuals in turn, each listening alone; the choice is stored
        Class<?> first = container.getChildAt(0).getClass();
        assertEquals(MainBarsSpectrumViewMany.class, first);
        tap(activity, container);
        assertEquals(MainBarsSpectrumViewManyX2.class, container.getChildAt(0).getClass());
        // The chosen visual is stored as its class name in the default shared preferences.
        assertEquals(MainBarsSpectrumViewManyX2.class.getName(), PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("_selected_visual_effect", null));
        for (int i = 0; i < 6; i++)
            tap(activity, container);
        assertEquals(MainBarsSpectrumViewFew.class, container.getChildAt(0).getClass());
        // Exactly one listener after seven switches shows that each replaced visual was
        // unregistered from the pipeline.
        assertEquals(1, SpectrumPipeline.listeners.size());
        tap(activity, container);
        assertEquals(first, container.getChildAt(0).getClass());

        // a new main screen shows the visual chosen last
        tap(activity, container);
        activity.finish();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        container = activity.findViewById(R.id.visuals_container);
        assertEquals(MainBarsSpectrumViewManyX2.class, container.getChildAt(0).getClass());
    }

    /**
     * Sends a down and an up at the view's centre, in window coordinates, through the decor view,
     * so the touch takes the normal dispatch path rather than performClick. It then runs whatever
     * the tap posted.
     */
    private static void tap(MainActivity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            activity.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
