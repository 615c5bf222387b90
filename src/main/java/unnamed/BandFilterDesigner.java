package unnamed;

/**
 * Maps a logarithmic range (frequencies or FFT bins) onto a linear one (pixels or band numbers)
 * and back. With the range 50..18000 to 0..600, 50 maps to 0, 18000 to 600 and 949 (their
 * geometric mean) to 300. The from range must be positive for map and unmap to give numbers.
 * <p>
 * The two boolean arguments of map, unmap and binPosition are accepted and ignored; every caller
 * passes false.
 */
public class BandFilterDesigner {

    private float logFromMin;
    private float logFromRange;
    private float toMin;
    private float toRange;

    public BandFilterDesigner(float fromMin, float fromMax, float toMin, float toMax) {
        setRange(fromMin, fromMax, toMin, toMax);
    }

    public void setRange(float fromMin, float fromMax, float toMin, float toMax) {
        this.logFromMin = (float) Math.log(fromMin);
        this.logFromRange = (float) Math.log(fromMax) - logFromMin;
        this.toMin = toMin;
        this.toRange = toMax - toMin;
    }

    /**
     * From the logarithmic range to the linear one, for example Hz to pixels. Values outside the
     * range are extrapolated, not clamped.
     */
    public float map(float value, boolean unused1, boolean unused2) {
        return toMin + ((float) Math.log(value) - logFromMin) / logFromRange * toRange;
    }

    /**
     * From the linear range to the logarithmic one, for example pixels to Hz; the inverse of map.
     */
    public float unmap(float value, boolean unused1, boolean unused2) {
        return (float) Math.exp(logFromMin + (value - toMin) / toRange * logFromRange);
    }

    /**
     * The fractional FFT bin where a band starts, for a designer ranged from bins to band
     * numbers: with (6, 1673, 1, 256), band 1 starts at bin 6, band 256 at bin 1673, and the bands
     * between are spaced evenly on a log scale. The same as unmap.
     */
    public float binPosition(float band, boolean unused1, boolean unused2) {
        return unmap(band, unused1, unused2);
    }
}
