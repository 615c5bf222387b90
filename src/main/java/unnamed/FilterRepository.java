package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The built-in equalizer's filters, kept in KeyedStorage across restarts; EqualizerActivity keeps
 * their number at 6 or below. The filter list is edited on the UI thread only. Every edit stores
 * the list and publishes a new parameter array, which process() picks up on the audio thread at
 * its next call.
 */
public class FilterRepository {

    public static final String TAG = "FilterRepository";
    private static final float DEFAULT_GAIN = 0.0f;
    private static final float DEFAULT_FREQUENCY = 1000.0f;
    private static final float DEFAULT_BANDWIDTH = 1.0f;

    static final String FILTERS_KEY = "equalizer_filters";
    static final String ENABLED_KEY = "equalizer_enabled";

    /**
     * A plain field, because Kotlin only sees a Java static field as a property. The class can't
     * notice a write to it, so it is stored by AudioFxUtils.setEnabled, which EqualizerActivity
     * calls right after every write.
     */
    public static volatile boolean isEnabled = KeyedStorage.getBoolean(ENABLED_KEY);

    /**
     * The live list: getFilters() hands it out, so views holding it see every edit.
     */
    private static final List<EqualizerKnob> filters = load();

    /**
     * Gain, frequency and bandwidth of each filter in turn. A new array replaces it on every edit
     * and it is never changed afterwards, so the audio thread can read it without locking.
     */
    private static volatile float[] published = toParams(filters);

    // Audio thread state, touched by process() only.
    private static float[] designedParams;
    private static int designedSampleRate;
    private static int designedChannels;
    /**
     * b0, b1, b2, a1, a2 per filter.
     */
    private static double[] coefficients = new double[0];
    /**
     * Two delay values per filter per channel, indexed (filter * channels + channel) * 2.
     */
    private static double[] state = new double[0];

    public static List<EqualizerKnob> getFilters() {
        return filters;
    }

    public static EqualizerKnob getFilter(int index) {
        return filters.get(index);
    }

    public static int getCount() {
        return filters.size();
    }

    /**
     * Appends a flat filter (0 dB at 1 kHz, 1 octave wide), so adding it changes nothing audible
     * until it is dragged.
     */
    public static void addFilter() {
        filters.add(new EqualizerKnob(DEFAULT_GAIN, DEFAULT_FREQUENCY, DEFAULT_BANDWIDTH));
        update();
    }

    public static void removeFilter(int index) {
        filters.remove(index);
        update();
    }

    /**
     * The bandwidth is kept.
     */
    public static void setFilter(int index, float gain, float frequencyHz) {
        EqualizerKnob old = filters.get(index);
        filters.set(index, new EqualizerKnob(gain, frequencyHz, old.getBandwidth()));
        update();
    }

    public static void setBandwidth(int index, float bandwidth) {
        EqualizerKnob old = filters.get(index);
        filters.set(index, new EqualizerKnob(old.getGain(), old.getFrequency(), bandwidth));
        update();
    }

    /**
     * Filters interleaved 16-bit PCM in place: the first length values of samples, so length
     * counts values of all channels, not frames. Each filter is a peaking biquad run on every
     * channel in turn, and the result is clipped to the short range. The filters' delay values
     * carry over between calls. Nothing happens while isEnabled is false or there are no filters.
     * Meant for one audio thread at a time; arrays are allocated only after an edit changed the
     * filter count, or when the channel count changes. A new sample rate or channel count clears
     * the delay values.
     */
    public static void process(short[] samples, int length, int channels, int sampleRate) {
        if (!isEnabled) {
            return;
        }
        float[] params = published;
        int count = params.length / 3;
        if (count == 0) {
            return;
        }
        if (params != designedParams || sampleRate != designedSampleRate || channels != designedChannels) {
            if (coefficients.length != count * 5) {
                coefficients = new double[count * 5];
            }
            // Delay values are kept while only parameters change, so dragging a knob doesn't
            // click. Another stream format starts from silence.
            if (state.length != count * channels * 2) {
                state = new double[count * channels * 2];
            } else if (sampleRate != designedSampleRate || channels != designedChannels) {
                Arrays.fill(state, 0.0);
            }
            for (int i = 0; i < count; i++) {
                EqualizerKnob.design(params[i * 3], params[i * 3 + 1], params[i * 3 + 2], sampleRate, coefficients, i * 5);
            }
            designedParams = params;
            designedSampleRate = sampleRate;
            designedChannels = channels;
        }
        double[] c = coefficients;
        double[] z = state;
        for (int i = 0; i < length; i++) {
            int channel = i % channels;
            double x = samples[i];
            for (int f = 0; f < count; f++) {
                int k = f * 5;
                int s = (f * channels + channel) * 2;
                // Transposed direct form II.
                double y = c[k] * x + z[s];
                z[s] = c[k + 1] * x - c[k + 3] * y + z[s + 1];
                z[s + 1] = c[k + 2] * x - c[k + 4] * y;
                x = y;
            }
            if (x > Short.MAX_VALUE) {
                x = Short.MAX_VALUE;
            } else if (x < Short.MIN_VALUE) {
                x = Short.MIN_VALUE;
            }
            samples[i] = (short) Math.round(x);
        }
    }

    private static void update() {
        published = toParams(filters);
        save();
    }

    private static float[] toParams(List<EqualizerKnob> knobs) {
        float[] params = new float[knobs.size() * 3];
        for (int i = 0; i < knobs.size(); i++) {
            EqualizerKnob knob = knobs.get(i);
            params[i * 3] = knob.getGain();
            params[i * 3 + 1] = knob.getFrequency();
            params[i * 3 + 2] = knob.getBandwidth();
        }
        return params;
    }

    /**
     * The filters are stored under one key as a JSON array of {gain, frequency, bandwidth}.
     */
    private static void save() {
        try {
            JSONArray array = new JSONArray();
            for (EqualizerKnob knob : filters) {
                JSONObject item = new JSONObject();
                item.put("gain", knob.getGain());
                item.put("frequency", knob.getFrequency());
                item.put("bandwidth", knob.getBandwidth());
                array.put(item);
            }
            KeyedStorage.putString(FILTERS_KEY, array.toString());
        } catch (Throwable e) {
            Log.error(TAG, "Cannot save filters", e);
        }
    }

    /**
     * A missing key gives an empty list. Unreadable text is logged and gives the filters read
     * before the error.
     */
    private static List<EqualizerKnob> load() {
        List<EqualizerKnob> list = new ArrayList<>();
        String text = KeyedStorage.getString(FILTERS_KEY);
        if (text == null) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                list.add(new EqualizerKnob((float) item.getDouble("gain"), (float) item.getDouble("frequency"),
                        (float) item.getDouble("bandwidth")));
            }
        } catch (Throwable e) {
            Log.error(TAG, "Cannot load filters", e);
        }
        return list;
    }
}
