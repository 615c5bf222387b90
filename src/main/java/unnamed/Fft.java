package unnamed;

/**
 * In-place radix-2 fast Fourier transform.
 */
public class Fft {

    /**
     * Transforms re and im in place. Their length must be a power of two and the same for both.
     * Direction 1 is the forward transform, X[k] = sum of x[n] * e^(-2 pi i k n / N), and -1 the
     * inverse with the opposite sign. Neither is scaled, so a forward then inverse transform
     * multiplies the input by N.
     */
    public static void transform(float[] re, float[] im, int direction) {
        int n = re.length;

        // Bit-reversal permutation.
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) {
                j ^= bit;
            }
            j ^= bit;
            if (i < j) {
                float t = re[i];
                re[i] = re[j];
                re[j] = t;
                t = im[i];
                im[i] = im[j];
                im[j] = t;
            }
        }

        // Butterflies. The twiddle factor advances by a rotation computed once per stage, in
        // double so the error stays small over the many steps of the last stages (2048 for size
        // 4096).
        for (int size = 2; size <= n; size <<= 1) {
            int half = size >> 1;
            double angle = -direction * 2.0 * Math.PI / size;
            double stepRe = Math.cos(angle);
            double stepIm = Math.sin(angle);
            double wRe = 1.0;
            double wIm = 0.0;
            for (int k = 0; k < half; k++) {
                float cr = (float) wRe;
                float ci = (float) wIm;
                for (int a = k; a < n; a += size) {
                    int b = a + half;
                    float tr = cr * re[b] - ci * im[b];
                    float ti = cr * im[b] + ci * re[b];
                    re[b] = re[a] - tr;
                    im[b] = im[a] - ti;
                    re[a] += tr;
                    im[a] += ti;
                }
                double t = wRe * stepRe - wIm * stepIm;
                wIm = wRe * stepIm + wIm * stepRe;
                wRe = t;
            }
        }
    }
}
