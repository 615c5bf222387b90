/*
 * Drives the equalizer screen end to end under Robolectric. It fills the filter list to its limit,
 * then selects, removes and drags knobs with synthetic touches on EqualizerFilters. It decodes the
 * same MP3 clip three times to measure processed sound with a Goertzel filter, narrows a
 * bandwidth, and reopens the screen to check what FilterRepository and KeyedStorage kept. Every
 * click and touch idles the main looper, so posted UI work finishes before the next assertion. All
 * steps share FilterRepository's state, so their order matters.
 */
package ru.ixtelor.dubsteponline.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import ru.ixtelor.dubsteponline.controls.equalizer.EqualizerFilters;
import unnamed.EqualizerKnob;
import unnamed.FilterRepository;
import unnamed.KeyedStorage;
import unnamed.R;
import unnamed.StreamSource;

@RunWith(RobolectricTestRunner.class)
public class EqualizerScreenTest {
    private EqualizerActivity activity;

    @Test
    public void filtersEditedOnTheScreenShapeTheSoundAndAreKept() throws Exception {
        activity = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        click(R.id.eq_switch_noisy);
        // Seven taps leave six filters, so at least one tap hits the limit and shows the warning
        // checked next.
        for (int i = 0; i < 7; i++)
            click(R.id.eq_add_filter_label);
        assertEquals(6, FilterRepository.getCount());
        assertMessage(R.string.equalizer_max_filters_count_warn);

        // the top knob (all sit at 1 kHz, 0 dB) is selected and removed
        EqualizerFilters eq = activity.findViewById(R.id.eq_filters);
        // freqToPixel gives the x offset of 1 kHz inside bounds, and 0 dB sits at half the height.
        float kx = eq.bounds.left + eq.freqToPixel.map(1000, false, false);
        float ky = eq.bounds.top + eq.bounds.height() / 2f;
        touch(eq, MotionEvent.ACTION_DOWN, kx, ky);
        touch(eq, MotionEvent.ACTION_UP, kx, ky);
        click(R.id.eq_filter_remove);
        // Five remain, so the fifth knob is index 4 from here on.
        assertEquals(5, FilterRepository.getCount());

        // knob 5 dragged to the top (+12 dB) at 3 kHz; the drag starts past the touch slop
        int d = ViewConfiguration.get(activity).getScaledTouchSlop() + 1;
        touch(eq, MotionEvent.ACTION_DOWN, kx, ky);
        // The first move, one pixel past the slop, starts the drag. The next lands at 3 kHz
        // (keeping the same d offset) and at bounds.top, the +12 dB end.
        touch(eq, MotionEvent.ACTION_MOVE, kx + d, ky);
        touch(eq, MotionEvent.ACTION_MOVE, eq.bounds.left + eq.freqToPixel.map(3000, false, false) + d, eq.bounds.top);
        touch(eq, MotionEvent.ACTION_UP, 0, 0);
        EqualizerKnob knob = FilterRepository.getFilter(4);
        assertEquals(12f, knob.getGain(), 0.01f);
        assertEquals(3000f, knob.getFrequency(), 30f);
        assertEquals("5", text(R.id.eq_filter_number));
        assertEquals(activity.getString(R.string.equalizer_filter_freq_label, knob.getFrequency()), text(R.id.eq_filter_freq));
        assertEquals(activity.getString(R.string.equalizer_filter_gain_positive_label, 12f), text(R.id.eq_filter_gain));
        // totalCurve holds one value per CURVE_STEP pixels, so dividing the knob's x offset by the
        // step picks its entry, which should read about +12 dB.
        assertEquals(12f, eq.totalCurve[(int) eq.freqToPixel.map(knob.getFrequency(), false, false) / EqualizerFilters.CURVE_STEP], 1f);

        // the decoded sound: +12 dB at the knob's frequency, unchanged far from it; Disabled leaves it
        float f = knob.getFrequency();
        // Two separate decodes, because process changes each frame in place.
        List<short[]> noisy = decode(), flat = decode();
        // Frames are processed as 2 interleaved channels at 44100 Hz, the same layout that power()
        // reads.
        noisy.forEach(s -> FilterRepository.process(s, s.length, 2, 44100));
        click(R.id.eq_switch_disabled);
        flat.forEach(s -> FilterRepository.process(s, s.length, 2, 44100));
        // With Disabled, processing must leave every sample equal to a fresh decode.
        assertTrue(Arrays.deepEquals(decode().toArray(), flat.toArray()));
        // At the knob frequency, noisy minus flat should be the 12 dB gain; at 440 Hz, far from 3
        // kHz, it should be close to no change.
        assertEquals(12, power(noisy, f) - power(flat, f), 1.5);
        assertEquals(0, power(noisy, 440) - power(flat, 440), 0.5);

        // the bandwidth bar, from its left end (the narrowest): the curve near the knob drops
        click(R.id.eq_switch_noisy);
        // Tapping at the knob's x on the top edge selects the fifth knob again, so the bar edits
        // it.
        float x = eq.bounds.left + eq.freqToPixel.map(f, false, false);
        touch(eq, MotionEvent.ACTION_DOWN, x, eq.bounds.top);
        touch(eq, MotionEvent.ACTION_UP, x, eq.bounds.top);
        View bar = activity.findViewById(R.id.eq_filter_bandwidth);
        // f/1.5 is about 2 kHz for a knob near 3 kHz. That is a point on the knob's slope, where
        // narrowing the band lowers the curve.
        int near = (int) eq.freqToPixel.map(f / 1.5f, false, false) / EqualizerFilters.CURVE_STEP;
        float before = eq.filterCurves[4][near];
        // x 0 is the bar's left end, progress 0, the narrowest band.
        touch(bar, MotionEvent.ACTION_DOWN, 0, 0);
        touch(bar, MotionEvent.ACTION_UP, 0, 0);
        assertEquals(EqualizerKnob.progressToBandwidth(0), FilterRepository.getFilter(4).getBandwidth(), 1e-6f);
        assertTrue(eq.filterCurves[4][near] < before / 2);

        // kept: a new screen and the stored filters and mode
        activity.finish();
        // A new activity reads the mode from storage rather than from the old views.
        activity = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        assertTrue(((RadioButton) activity.findViewById(R.id.eq_switch_noisy)).isChecked());
        // load is called by reflection to read what was stored, not what is in memory.
        List<EqualizerKnob> stored = ReflectionHelpers.callInstanceMethod(FilterRepository.INSTANCE, "load");
        assertEquals(5, stored.size());
        assertEquals(12f, stored.get(4).getGain(), 0f);
        assertEquals(f, stored.get(4).getFrequency(), 0f);
        assertEquals(EqualizerKnob.progressToBandwidth(0), stored.get(4).getBandwidth(), 0f);
        String enabledKey = ReflectionHelpers.getStaticField(FilterRepository.class, "ENABLED_KEY");
        assertTrue(KeyedStorage.getBoolean(enabledKey));
        click(R.id.eq_switch_disabled);
        assertFalse(KeyedStorage.getBoolean(enabledKey));

        // In this test environment, asking for the system audio-effects settings ends in the
        // not-found message.
        click(R.id.eq_audiofx_settings);
        assertMessage(R.string.equalizer_audiofx_not_found);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // idle() runs everything posted to the main looper, so dialogs and redraws caused by the
        // click exist before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // obtain takes the event from a shared pool, so it is recycled once dispatched.
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertMessage(int text) {
        // The latest dialog is dismissed afterwards, so the next message check sees a new one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(text), ((TextView) dialog.findViewById(R.id.activity_text)).getText().toString());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A clip of the station stand-in with a note at 440 Hz and overtones, decoded as StreamPlayer does. */
    private static List<short[]> decode() throws Exception {
        StreamSource source = new StreamSource(new FileInputStream("stubs/radio/tracks/4-128.mp3"), null);
        List<short[]> frames = new ArrayList<>();
        // readFrame returns null at the end of the stream; each frame is interleaved left/right
        // shorts.
        for (short[] frame; (frame = source.readFrame()) != null; )
            frames.add(frame);
        return frames;
    }

    /** The left channel's power at a frequency, in dB (Goertzel). */
    private static double power(List<short[]> frames, double frequency) {
        // c is 2cos(2πf/44100); at 440 Hz that is 2cos(0.0627), about 1.996.
        double c = 2 * Math.cos(2 * Math.PI * frequency / 44100), s1 = 0, s2 = 0;
        for (short[] frame : frames)
            for (int i = 0; i < frame.length; i += 2) {
                // Stepping by 2 reads only the left channel, and the recurrence runs over all
                // frames as one signal.
                double s0 = frame[i] + c * s1 - s2;
                s2 = s1;
                s1 = s0;
            }
        // s1²+s2²−c·s1·s2 is the squared magnitude at the frequency, and 10·log10 turns it into
        // dB. An amplitude gain of 12 dB multiplies it by 10^1.2 and so adds 12.
        return 10 * Math.log10(s1 * s1 + s2 * s2 - c * s1 * s2);
    }
}
