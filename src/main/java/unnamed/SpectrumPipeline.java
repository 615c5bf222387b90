/*
 * Turns pushed stereo PCM into 256 band levels on one background thread started when the class is
 * initialized. pushSamples mixes frames into a shared ring buffer and notifies dataLock. The
 * thread waits for data and for at least one listener. Each frame it reads 4096 samples,
 * transforms them, and maps the first 2048 bin magnitudes into bands through binMap. It then
 * copies the result into outputBands under outputLock and posts listener callbacks to the UI
 * thread, pacing itself to about 16 ms per frame. Listeners pull the levels with copyOutputBands.
 * A player state other than PLAYING clears the buffer and the output.
 */
package unnamed;

import android.os.SystemClock;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import ru.ixtelor.dubsteponline.multithreading.MT;

public class SpectrumPipeline {

    public static final String TAG = "SpectrumPipeline";

    /**
     * Added to the dB value in toNormalizedLevels, so any amplitude below -70 dB clips to 0.
     */
    public static final float NOISE_FLOOR_DB = 70;
    /**
     * Samples per transform; bins are 44100 / 4096, about 10.77 Hz apart.
     */
    public static final int FFT_SIZE = 1024 * 4;
    /**
     * Only bins below this index are turned into magnitudes, because the upper half of a transform
     * of real input mirrors the lower half.
     */
    public static final int HALF_FFT_SIZE = FFT_SIZE / 2;
    public static final int BAND_COUNT = 256;
    /**
     * Fractional FFT bin at which each band starts, filled once in the static block; band i spans
     * from binMap[i] up to binMap[i + 1].
     */
    public static final float[] binMap = new float[BAND_COUNT];
    /**
     * durationMs here is BAND_COUNT, so the buffer holds (44100 * 256) / 1000 = 11289.6, truncated
     * to 11289 mono samples.
     */
    public static final SampleRingBuffer pcmBuffer = new SampleRingBuffer(44100, BAND_COUNT, null);
    /**
     * Scratch array written only by the processing thread; readers see the copy in outputBands.
     */
    public static final float[] bandBuffer = new float[BAND_COUNT];
    public static final float[] outputBands = new float[BAND_COUNT];
    /**
     * Reused every frame: the transform overwrites it in place, and the loop then replaces its
     * first half with magnitudes.
     */
    public static final float[] fftInput = new float[FFT_SIZE];
    public static final float[] fftImag = new float[FFT_SIZE];
    /**
     * pushSamples notifies on this lock and the processing thread waits on it.
     */
    public static final Object dataLock = new Object();
    public static final Object outputLock = new Object();
    public static final List<SpectrumListener> listeners = new LinkedList<>();
    /**
     * Registered for event 1 in the static block; data[0] is compared by reference with PLAYING,
     * and any other state resets the pipeline.
     */
    public static final PlayerEvents.PlayerEventListener playerListener = new PlayerEvents.PlayerEventListener() {
        @Override
        public void onEvent(int event, Object... data) {
            if (event == 1 && data[0] != NoisePlayer.PlayerState.PLAYING) {
                onPlayerNotPlaying();
            }
        }
    };

    static {
        // binToFrequency(n) is n * 44100 / 4096, about 10.77 per step. loNext and hiNext end one
        // past the first step reaching each threshold: 50 is first reached at 5 (53.8), 18000 at
        // 1672 (18001.8), so the designer gets 6 and 1673.
        float freq;
        int lo = 0;
        int loNext;
        while (true) {
            loNext = lo + 1;
            freq = binToFrequency(lo);
            if (freq >= 50f) {
                break;
            }
            lo = loNext;
        }
        int hi = loNext;
        int hiNext;
        while (true) {
            hiNext = hi + 1;
            freq = binToFrequency(hi);
            if (freq >= 18000f) {
                break;
            }
            hi = hiNext;
        }
        // Registration and the thread start both happen once, when the class is first used.
        PlayerEvents.addListener(playerListener, 1);
        BandFilterDesigner designer = new BandFilterDesigner(loNext, hiNext, 1.0f, BAND_COUNT);
        // Band positions are requested for 1..256 and stored one index lower.
        for (int i = 1; i <= binMap.length; i++) {
            binMap[i - 1] = designer.binPosition(i, false, false);
        }
        // This thread has no exit path and runs for the life of the process.
        new Thread("SpectrumProcessor") {
            @Override
            public void run() {
                // On Android a positive nice value means lower priority, so 1 runs just below the
                // default of 0.
                android.os.Process.setThreadPriority(1);
                while (true) {
                    // Ждем данных - если пришло уведомление от PCM-источника - считаем,
                    // что данных достаточно для вычисление спектра
                    synchronized (getDataLock()) {
                        // The wait is not in a loop, so any wakeup lets the frame proceed; hasData
                        // is cleared only when a read loses sync, so after the first write this
                        // wait is usually skipped.
                        if (!SampleRingBuffer.hasNewData(getPcmBuffer())) {
                            try {
                                getDataLock().wait();
                            } catch (Throwable e) { }
                        }
                    }
                    // Если слушатели отсутствуют - то нет смысла вычислять результаты преобразования
                    synchronized (getListeners()) {
                        // Only addListener notifies here; removing the last listener makes the
                        // thread block at the next frame's check.
                        if (getListeners().isEmpty()) try {
                            getListeners().wait();
                        } catch (Throwable e) { }
                    }
                    // Записываем поток времени операции - при подсчёте временной просадки
                    long start = SystemClock.elapsedRealtime();
                    float[] real = getFftInput();
                    float[] imag = getFftImag();
                    SampleRingBuffer.readInto(getPcmBuffer(), real);
                    // The transform writes imag in place, so the previous frame's values must be
                    // cleared first.
                    Arrays.fill(imag, 0f);
                    Fft.transform(real, imag, 1);
                    float magnitude;
                    // Заполняем целевой массив вычисленными реальными данными
                    for (int i = 0; i < HALF_FFT_SIZE; i++) {
                        // The magnitude is divided by 4096 and clamped to 1; a bin with real 2048
                        // and imag 0 gives 0.5.
                        magnitude = (float) Math.sqrt(real[i] * real[i] + imag[i] * imag[i]);
                        magnitude /= FFT_SIZE;
                        if (magnitude < 0) magnitude = 0; else if (magnitude > 1) magnitude = 1;
                        real[i] = magnitude;
                    }
                    float[] bandBuffer = getBandBuffer();
                    float fromBin, toBin;
                    float[] binMap = getBinMap();
                    float fraction, bandLevel, level;
                    int bin, endBin;
                    fromBin = binMap[0];
                    // i is incremented inside the toBin expression, so the band written is i - 1.
                    // The last band gets toBin -1, which always takes the interpolation branch.
                    for (int i = 0; i < BAND_COUNT; fromBin = toBin) {
                        toBin = (++i >= BAND_COUNT) ? -1 : binMap[i];
                        bin = (int) fromBin;
                        endBin = (int) toBin;
                        level = real[bin];
                        // A band no wider than one bin interpolates between its bin and the next.
                        // With fromBin 5.25, real[5] 0.2 and real[6] 0.4, the result is 0.2 + 0.2
                        // * 0.25 = 0.25; the else branch gives the same linear blend when the
                        // level falls.
                        if (endBin - bin <= 1) {
                            fraction = fromBin - bin;
                            ++bin;
                            float nextLevel = real[bin];
                            float min = Math.min(level, nextLevel);
                            float diff = Math.max(level, nextLevel) - min;
                            if (level <= nextLevel) {
                                bandLevel = level + diff * fraction;
                            } else {
                                bandLevel = level - diff * fraction;
                            }
                        } else {
                            // A wider band takes the peak of bins from bin up to endBin, excluding
                            // endBin; fromBin 100.7 and toBin 104.2 scan bins 100 to 103.
                            bandLevel = 0;
                            while (bin < endBin) {
                                if (bandLevel < real[bin]) {
                                    bandLevel = real[bin];
                                }
                                bin++;
                            }
                        }

                        bandBuffer[i - 1] = bandLevel;
                    }

                    // Copying under outputLock keeps copyOutputBands and resetState from seeing a
                    // half-written frame.
                    synchronized (getOutputLock()) {
                        System.arraycopy(bandBuffer, 0, getOutputBands(), 0, BAND_COUNT);
                    }
                    // Callbacks run later on the UI thread, so a listener may already read the
                    // next frame's levels.
                    notifyListeners();

                    // Paces frames to about 16 ms: 5 ms of work sleeps 11 ms, while 20 ms gives -4
                    // and sleeps the 1 ms minimum. An interrupt skips the rest of the sleep.
                    long delay = 16 - (SystemClock.elapsedRealtime() - start);
                    try {
                        sleep(Math.max(1, delay));
                    } catch (Throwable e) {
                        continue;
                    }
                }
            }
        }.start();
    }

    public static Object getDataLock() {
        return dataLock;
    }

    public static Object getOutputLock() {
        return outputLock;
    }

    public static float[] getFftImag() {
        return fftImag;
    }

    public static List getListeners() {
        return listeners;
    }

    public static float[] getFftInput() {
        return fftInput;
    }

    public static SampleRingBuffer getPcmBuffer() {
        return pcmBuffer;
    }

    public static float[] getBinMap() {
        return binMap;
    }

    public static float[] getOutputBands() {
        return outputBands;
    }

    public static float[] getBandBuffer() {
        return bandBuffer;
    }

    /**
     * Rewrites the caller's array in place as 20 * log10(x) + 70, clamped to 0..70, divided by
     * 57.399998 and capped at 1. For x = 0.01 that is 30 / 57.4, about 0.52; x = 0 gives negative
     * infinity and clamps to 0. The processing thread never calls it.
     */
    public static void toNormalizedLevels(float[] written) {
        float levelDb;
        for (int i = 0; i < written.length; i++) {
            levelDb = (float) Math.log10(written[i]) * 20;
            levelDb += NOISE_FLOOR_DB;
            if (levelDb < 0) {
                levelDb = 0;
            } else if (levelDb > NOISE_FLOOR_DB) {
                levelDb = NOISE_FLOOR_DB;
            }
            levelDb /= 57.399998f;
            if (levelDb > 1) levelDb = 1;
            written[i] = levelDb;
        }
    }

    /**
     * Bin 5 gives 220500 / 4096, about 53.8 Hz.
     */
    public static float binToFrequency(float bin) {
        return (bin * 44100f) / FFT_SIZE;
    }

    public static void onPlayerNotPlaying() {
        resetState();
    }

    public static void notifyListeners() {
        dispatchToListeners();
    }

    /**
     * Runs on whichever thread raises the player event. It zeros both the ring buffer and the
     * output, then notifies listeners so they can show silence.
     */
    public static void resetState() {
        SampleRingBuffer.reset(pcmBuffer);
        synchronized (outputLock) {
            Arrays.fill(outputBands, 0);
        }
        dispatchToListeners();
    }

    public static void dispatchToListeners() {
        // Listeners run on the UI thread while holding the listeners lock; the count is read
        // under that lock before each call, so a listener removed meanwhile, even by itself,
        // cannot send the loop past the list's end.
        MT.postToUi(new TaskBody(){
            @Override
            public void run() {
                List<SpectrumListener> localList = getListeners();
                synchronized (listeners) {
                    for (int i = 0; i < localList.size(); i++) {
                        localList.get(i).onSpectrumReady();
                    }
                }
            }
        });

    }

    /**
     * Throws IllegalArgumentException unless the container holds exactly 256 floats; the check
     * runs inside the lock, before any copy.
     */
    public static void copyOutputBands(float[] container) {
        synchronized (outputLock) {
            if (container.length != BAND_COUNT) {
                throw new IllegalArgumentException("Container length should match spectrum length");
            }
            System.arraycopy(outputBands, 0, container, 0, BAND_COUNT);
        }
    }

    /**
     * Duplicates are found with List.contains, meaning equals. The notify wakes the processing
     * thread if it is blocked on an empty list.
     */
    public static void addListener(SpectrumListener listener) {
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                throw new IllegalArgumentException("Listener " + listener + " is already registered");
            } else {
                listeners.add(listener);
                listeners.notify();
            }
        }
    }

    /**
     * Throws when the listener is absent. Nothing is woken here.
     */
    public static void removeListener(SpectrumListener listener) {
        synchronized (listeners) {
            if (!listeners.remove(listener)) {
                throw new IllegalArgumentException("Listener " + listener + " hasn't been registered");
            }
        }
    }

    public static void pushSamples(float[] samples, int floatCount) {
        // floatCount counts floats, two per stereo frame; null input or a count of zero or less is
        // ignored.
        if (samples == null || floatCount <= 0) return;
        // The samples are written before the notify, and notify must run while holding dataLock. A
        // notify with no waiter is lost, but the thread's hasNewData check still sees the data.
        SampleRingBuffer.writeFrom(pcmBuffer, samples, floatCount);
        synchronized (dataLock) {
            dataLock.notify();
        }
    }

    /**
     * Mono sample store shared by the pushing thread and the processing thread, guarded by the
     * samples array's monitor. Writes push older data toward higher indices and put the new chunk
     * at the front. writeIndex marks the end of the next read window: writes raise it and reads
     * move it toward 0 by the time that has passed.
     */
    public static class SampleRingBuffer {
        public static final float DEFAULT_SCALE = 256;
        public final float[] samples;
        public final int lastIndex;
        public final int sampleRate;
        /**
         * Zero means no read since creation or clear, so the next read moves by only one sample.
         */
        public long lastReadTime;
        public int writeIndex;
        /**
         * Set by each write and cleared only when a read falls out of sync.
         */
        public boolean hasData;

        public static void reset(SampleRingBuffer sampleBuffer) {
            sampleBuffer.clear();
        }

        public static void writeFrom(SampleRingBuffer sampleBuffer, float[] samples, int length) {
            sampleBuffer.write(samples, length);
        }

        public static void readInto(SampleRingBuffer sampleBuffer, float[] samplesBuffer) {
            sampleBuffer.read(samplesBuffer);
        }

        public static boolean hasNewData(SampleRingBuffer sampleBuffer) {
            return sampleBuffer.isReady();
        }

        public SampleRingBuffer(int sampleRate, float durationMs, kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
            this(sampleRate, durationMs);
        }

        /**
         * For 44100 Hz and 256 this gives 11289 samples, lastIndex 11288, and writeIndex starting
         * at 11288.
         */
        public SampleRingBuffer(int sampleRate, float durationMs) {
            // Вычисляем размер буфера - частота дискретизации * длительность в мс / 1000
            int bufferSize = (int) ((sampleRate * durationMs) / 1000f);
            Log.log(TAG, "Timelined buffer initialized with " + bufferSize + " samples");
            this.sampleRate = sampleRate;
            this.samples = new float[bufferSize];
            this.lastIndex = bufferSize - 1;
            this.writeIndex = lastIndex;
        }

        /**
         * Requires samples.length to be no larger than the buffer. Sixteen ms after the last read,
         * timeMovement is 705. From writeIndex 11288 this gives readIndex 11288 - 705 - 4096 + 1 =
         * 6488, so entries 6488 to 10583 are copied and writeIndex becomes 10583.
         */
        public final void read(float[] samples) {
            int length = samples.length;

            // Работаем в мьютексе
            synchronized (this.samples) {

                // Вычисляем дистанцию между текущим и последним временем операций чтения - т.е.
                // та масса данных, что нужно сместить для формирования анимации
                long currentTime = SystemClock.elapsedRealtime();
                long timePast = lastReadTime == 0 ? 0 : currentTime - lastReadTime;
                lastReadTime = currentTime;

                // Вычисляем количество не прочитанных данных
                int timeMovement = Math.max(
                        1, // Мы уверены, что - если эта функция вызывается - мы должны вернуть хотя бы один сэмпл
                        (int) ((timePast * sampleRate) / 1000));
                int readIndex = writeIndex - timeMovement - length + 1;

                // Если индекс оказался в негативной зоне - это значит, что задержка возврата
                // чтения оказалась слишком большой и мы потеяли синхронизацию. В таком случае
                // возвращаем сэмпл из существующего массива, как если это был первый вызов
                // функции и у нас ещё не существует актуальной обрабатываемой информации
                if (readIndex < 0) {
                    System.arraycopy(this.samples, 0, samples, 0, length);
                    writeIndex = length - 1;
                    hasData = false;
                } else {
                    // Записываем принципиальное положение
                    System.arraycopy(this.samples, readIndex, samples, 0, length);
                    writeIndex = readIndex + length - 1;
                }
            }
        }

        public final boolean isReady() {
            synchronized (samples) {
                return hasData;
            }
        }

        /**
         * Each stereo pair is summed rather than averaged. floatCount 512 shifts the old data by
         * 256 and puts pair 0 at index 0. writeIndex rises by 256 and is capped at lastIndex. A
         * shift larger than the buffer makes arraycopy throw.
         */
        public final void write(float[] pcmInput, int floatCount) {
            int shift = floatCount / 2;
            synchronized (samples) {

                // Shifting existing data to free space
                System.arraycopy(samples, 0, samples, shift, samples.length - shift);

                // Суммируем значения пар
                float sampleVal;
                for (int i = 0; i < floatCount; i += 2) {
                    sampleVal = pcmInput[i] + pcmInput[i + 1];
                    samples[i / 2] = sampleVal;
                }

                hasData = true;
                writeIndex = Math.min(writeIndex + shift, lastIndex);
            }
        }

        /**
         * hasData is left as it was, and lastReadTime 0 makes the next read behave like the first.
         */
        public final void clear() {
            synchronized (samples) {
                Arrays.fill(samples, 0);
                lastReadTime = 0;
                writeIndex = lastIndex;
            }
        }
    }

    /**
     * Called on the UI thread while the listeners lock is held. Monitors are reentrant, so a
     * callback may add or remove listeners; levels are pulled with copyOutputBands.
     */
    public static interface SpectrumListener {
        void onSpectrumReady();
    }
}
