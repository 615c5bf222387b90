package unnamed;

/**
 * One filter of the built-in equalizer: a peaking (bell) biquad with a gain in dB, a centre
 * frequency in Hz and a bandwidth in octaves. A knob never changes; FilterRepository replaces it
 * with a new one on every edit, so the audio thread and the UI thread can share knobs freely.
 */
public class EqualizerKnob {

    /**
     * The grid spans -MAX_GAIN dB at the bottom to +MAX_GAIN dB at the top, 0 dB in the middle.
     */
    private static final float MAX_GAIN = 12.0f;
    private static final float MIN_BANDWIDTH = 0.1f;
    private static final float MAX_BANDWIDTH = 3.0f;
    /**
     * responseAt evaluates the filter at this rate, the one SpectrumPipeline assumes. A stream at
     * another rate is filtered with coefficients designed for its own rate, so the curve drawn may
     * differ slightly from what is heard near the top of the range.
     */
    private static final int RESPONSE_SAMPLE_RATE = 44100;

    private final float gain;
    private final float frequency;
    private final float bandwidth;
    /**
     * b0, b1, b2, a1, a2 for RESPONSE_SAMPLE_RATE, normalized so that a0 is 1.
     */
    private final double[] coefficients = new double[5];

    EqualizerKnob(float gain, float frequency, float bandwidth) {
        this.gain = gain;
        this.frequency = frequency;
        this.bandwidth = bandwidth;
        design(gain, frequency, bandwidth, RESPONSE_SAMPLE_RATE, coefficients, 0);
    }

    public float getGain() {
        return gain;
    }

    public float getFrequency() {
        return frequency;
    }

    public float getFreq() {
        return frequency;
    }

    public float getBandwidth() {
        return bandwidth;
    }

    /**
     * Returns the filter's gain in dB at the given frequency: the magnitude of the biquad's
     * transfer function on the unit circle. It equals getGain() at the centre frequency and tends
     * to 0 dB far from it.
     */
    public float responseAt(float frequencyHz) {
        double[] c = coefficients;
        double w = 2.0 * Math.PI * frequencyHz / RESPONSE_SAMPLE_RATE;
        double cos1 = Math.cos(w);
        double sin1 = Math.sin(w);
        double cos2 = Math.cos(2.0 * w);
        double sin2 = Math.sin(2.0 * w);
        // H(z) = (b0 + b1 z^-1 + b2 z^-2) / (1 + a1 z^-1 + a2 z^-2) at z = e^(jw).
        double numRe = c[0] + c[1] * cos1 + c[2] * cos2;
        double numIm = -c[1] * sin1 - c[2] * sin2;
        double denRe = 1.0 + c[3] * cos1 + c[4] * cos2;
        double denIm = -c[3] * sin1 - c[4] * sin2;
        double power = (numRe * numRe + numIm * numIm) / (denRe * denRe + denIm * denIm);
        return (float) (10.0 * Math.log10(power));
    }

    /**
     * Maps +MAX_GAIN to 0 and -MAX_GAIN to height, so 0 dB sits in the middle. Gains beyond the
     * range land outside 0..height.
     */
    public static float gainToY(float gain, int height) {
        return (MAX_GAIN - gain) * height / (2.0f * MAX_GAIN);
    }

    public static float yToGain(int y, int height) {
        return MAX_GAIN - y * 2.0f * MAX_GAIN / height;
    }

    /**
     * Bandwidth is linear on the seek bar: 0 is MIN_BANDWIDTH and 100 is MAX_BANDWIDTH octaves.
     * The progress is rounded, so a round trip through progressToBandwidth can move the bandwidth
     * by up to half a step (0.0145 octave).
     */
    public static int bandwidthToProgress(float bandwidth) {
        return Math.round((bandwidth - MIN_BANDWIDTH) * 100.0f / (MAX_BANDWIDTH - MIN_BANDWIDTH));
    }

    public static float progressToBandwidth(int progress) {
        return MIN_BANDWIDTH + progress * (MAX_BANDWIDTH - MIN_BANDWIDTH) / 100.0f;
    }

    /**
     * Writes b0, b1, b2, a1, a2 of a peaking filter (Robert Bristow-Johnson's audio EQ cookbook)
     * into out at offset, normalized so that a0 is 1. The bandwidth in octaves gives
     * Q = 1 / (2 * sinh(ln(2) / 2 * bandwidth)), so 1 octave is Q 1.41. A centre frequency at or
     * above Nyquist would make the filter unstable, so it gives a pass-through filter instead.
     */
    static void design(float gain, float frequency, float bandwidth, int sampleRate, double[] out, int offset) {
        if (frequency >= sampleRate / 2.0f) {
            out[offset] = 1.0;
            out[offset + 1] = 0.0;
            out[offset + 2] = 0.0;
            out[offset + 3] = 0.0;
            out[offset + 4] = 0.0;
            return;
        }
        double a = Math.pow(10.0, gain / 40.0);
        double w0 = 2.0 * Math.PI * frequency / sampleRate;
        double cos = Math.cos(w0);
        double q = 1.0 / (2.0 * Math.sinh(Math.log(2.0) / 2.0 * bandwidth));
        double alpha = Math.sin(w0) / (2.0 * q);
        double a0 = 1.0 + alpha / a;
        out[offset] = (1.0 + alpha * a) / a0;
        out[offset + 1] = -2.0 * cos / a0;
        out[offset + 2] = (1.0 - alpha * a) / a0;
        out[offset + 3] = -2.0 * cos / a0;
        out[offset + 4] = (1.0 - alpha / a) / a0;
    }
}
