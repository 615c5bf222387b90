package unnamed

import org.json.JSONArray
import org.json.JSONObject
import java.util.Arrays

/**
 * The built-in equalizer's filters, kept in KeyedStorage across restarts; EqualizerActivity keeps
 * their number at 6 or below. The filter list is edited on the UI thread only. Every edit publishes
 * a new parameter array, which process() picks up on the audio thread at its next call, and stores
 * the list; a knob's drag is stored once it ends (save).
 */
object FilterRepository {

    const val TAG = "FilterRepository"
    private const val DEFAULT_GAIN = 0.0f
    private const val DEFAULT_FREQUENCY = 1000.0f
    private const val DEFAULT_BANDWIDTH = 1.0f

    private const val FILTERS_KEY = "equalizer_filters"
    private const val ENABLED_KEY = "equalizer_enabled"

    /**
     * Whether process() filters the sound ("Noisy" mode); stored on every change.
     */
    @Volatile
    @JvmStatic
    var isEnabled = KeyedStorage.getBoolean(ENABLED_KEY)
        set(value) {
            field = value
            KeyedStorage.putBoolean(ENABLED_KEY, value)
        }

    /**
     * The live list: getFilters() hands it out, so views holding it see every edit.
     */
    private val filters: MutableList<EqualizerKnob> = load()

    /**
     * Gain, frequency and bandwidth of each filter in turn. A new array replaces it on every edit
     * and it is never changed afterwards, so the audio thread can read it without locking.
     */
    @Volatile
    private var published: FloatArray = toParams(filters)

    // Audio thread state, touched by process() only.
    private var designedParams: FloatArray? = null
    private var designedSampleRate = 0
    private var designedChannels = 0

    /**
     * b0, b1, b2, a1, a2 per filter.
     */
    private var coefficients = DoubleArray(0)

    /**
     * Two delay values per filter per channel, indexed (filter * channels + channel) * 2.
     */
    private var state = DoubleArray(0)

    @JvmStatic
    fun getFilters(): List<EqualizerKnob> = filters

    @JvmStatic
    fun getFilter(index: Int): EqualizerKnob = filters[index]

    @JvmStatic
    fun getCount(): Int = filters.size

    /**
     * Appends a flat filter (0 dB at 1 kHz, 1 octave wide), so adding it changes nothing audible
     * until it is dragged.
     */
    @JvmStatic
    fun addFilter() {
        filters.add(EqualizerKnob(DEFAULT_GAIN, DEFAULT_FREQUENCY, DEFAULT_BANDWIDTH))
        update()
    }

    @JvmStatic
    fun removeFilter(index: Int) {
        filters.removeAt(index)
        update()
    }

    /**
     * The bandwidth is kept. Called on every move of a drag, so it does not store the list.
     */
    @JvmStatic
    fun setFilter(index: Int, gain: Float, frequencyHz: Float) {
        filters[index] = EqualizerKnob(gain, frequencyHz, filters[index].bandwidth)
        published = toParams(filters)
    }

    @JvmStatic
    fun setBandwidth(index: Int, bandwidth: Float) {
        val old = filters[index]
        filters[index] = EqualizerKnob(old.gain, old.frequency, bandwidth)
        update()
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
    @JvmStatic
    fun process(samples: ShortArray, length: Int, channels: Int, sampleRate: Int) {
        if (!isEnabled) {
            return
        }
        val params = published
        val count = params.size / 3
        if (count == 0) {
            return
        }
        if (params !== designedParams || sampleRate != designedSampleRate || channels != designedChannels) {
            if (coefficients.size != count * 5) {
                coefficients = DoubleArray(count * 5)
            }
            // Delay values are kept while only parameters change, so dragging a knob doesn't
            // click. Another stream format starts from silence.
            if (state.size != count * channels * 2) {
                state = DoubleArray(count * channels * 2)
            } else if (sampleRate != designedSampleRate || channels != designedChannels) {
                Arrays.fill(state, 0.0)
            }
            for (i in 0 until count) {
                EqualizerKnob.design(params[i * 3], params[i * 3 + 1], params[i * 3 + 2], sampleRate, coefficients, i * 5)
            }
            designedParams = params
            designedSampleRate = sampleRate
            designedChannels = channels
        }
        val c = coefficients
        val z = state
        for (i in 0 until length) {
            val channel = i % channels
            var x = samples[i].toDouble()
            for (f in 0 until count) {
                val k = f * 5
                val s = (f * channels + channel) * 2
                // Transposed direct form II.
                val y = c[k] * x + z[s]
                z[s] = c[k + 1] * x - c[k + 3] * y + z[s + 1]
                z[s + 1] = c[k + 2] * x - c[k + 4] * y
                x = y
            }
            samples[i] = Math.round(x.coerceIn(Short.MIN_VALUE.toDouble(), Short.MAX_VALUE.toDouble())).toInt().toShort()
        }
    }

    private fun update() {
        published = toParams(filters)
        save()
    }

    private fun toParams(knobs: List<EqualizerKnob>): FloatArray {
        val params = FloatArray(knobs.size * 3)
        for ((i, knob) in knobs.withIndex()) {
            params[i * 3] = knob.gain
            params[i * 3 + 1] = knob.frequency
            params[i * 3 + 2] = knob.bandwidth
        }
        return params
    }

    /**
     * The filters are stored under one key as a JSON array of {gain, frequency, bandwidth}.
     */
    @JvmStatic
    fun save() {
        try {
            val array = JSONArray()
            for (knob in filters) {
                array.put(JSONObject()
                    .put("gain", knob.gain.toDouble())
                    .put("frequency", knob.frequency.toDouble())
                    .put("bandwidth", knob.bandwidth.toDouble()))
            }
            KeyedStorage.putString(FILTERS_KEY, array.toString())
        } catch (e: Throwable) {
            Log.error(TAG, "Cannot save filters", e)
        }
    }

    /**
     * A missing key gives an empty list. Unreadable text is logged and gives the filters read
     * before the error.
     */
    private fun load(): MutableList<EqualizerKnob> {
        val list = ArrayList<EqualizerKnob>()
        val text = KeyedStorage.getString(FILTERS_KEY) ?: return list
        try {
            val array = JSONArray(text)
            for (i in 0 until array.length()) {
                val item = array.getJSONObject(i)
                list.add(EqualizerKnob(item.getDouble("gain").toFloat(), item.getDouble("frequency").toFloat(),
                    item.getDouble("bandwidth").toFloat()))
            }
        } catch (e: Throwable) {
            Log.error(TAG, "Cannot load filters", e)
        }
        return list
    }
}
