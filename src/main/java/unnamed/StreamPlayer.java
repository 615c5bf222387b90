package unnamed;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.SystemClock;

import java.util.ArrayDeque;

/**
 * Plays a stream: one thread decodes its frames into a buffer, another plays the buffer through an
 * AudioTrack at the pace of the sound. The player is BUFFERING until the buffer holds the chosen
 * time of sound (setting buffer_size, in milliseconds), then PLAYING; when the buffer runs empty
 * it is BUFFERING again. Failures go to NoisePlayer.onError, the played sound to SpectrumPipeline.
 */
public class StreamPlayer {
    public static final String TAG = "StreamPlayer";

    /** How far the writes may run ahead of the clock. */
    private static final long AHEAD_MS = 250;
    /** The decoder waits while more than this, or twice the buffer size, is buffered. */
    private static final long MIN_CAP_MS = 2000;

    private final StreamSource source;
    private final long bufferMs;
    private final ArrayDeque<short[]> queue = new ArrayDeque<>();
    private long bufferedFrames;
    private int sampleRate;
    private int channels;
    private volatile boolean closed;
    private AudioTrack audioTrack;

    public StreamPlayer(StreamSource source, String bufferSize) {
        this.source = source;
        long parsed;
        try {
            parsed = Long.parseLong(bufferSize);
        } catch (NumberFormatException e) {
            parsed = Long.parseLong((String) Preferences.getDefaultValue(Preferences.BUFFER_SIZE));
        }
        this.bufferMs = Math.max(0, parsed);
    }

    /** Starts the threads and returns at once. */
    public void play() {
        NoisePlayer.changeState(NoisePlayer.PlayerState.BUFFERING);
        new Thread(this::decode, "StreamDecoder").start();
        new Thread(this::output, "StreamOutput").start();
    }

    /** Ends playback; the threads stop and the connection closes. */
    public void close() {
        closed = true;
        synchronized (queue) {
            queue.notifyAll();
        }
        source.close();
    }

    /** How full the buffer is, 0 to 100. */
    public int getBufferPercent() {
        synchronized (queue) {
            if (bufferMs == 0) {
                return queue.isEmpty() ? 0 : 100;
            }
            return (int) Math.min(100, bufferedMillis() * 100 / bufferMs);
        }
    }

    private long bufferedMillis() {
        return sampleRate == 0 ? 0 : bufferedFrames * 1000 / sampleRate;
    }

    private void decode() {
        try {
            while (!closed) {
                short[] samples = source.readFrame();
                if (samples == null) {
                    throw new java.io.EOFException("The stream ended");
                }
                FilterRepository.process(samples, samples.length, source.getChannels(), source.getSampleRate());
                synchronized (queue) {
                    sampleRate = source.getSampleRate();
                    channels = source.getChannels();
                    queue.addLast(samples);
                    bufferedFrames += samples.length / channels;
                    queue.notifyAll();
                    while (!closed && bufferedMillis() > Math.max(MIN_CAP_MS, 2 * bufferMs)) {
                        queue.wait();
                    }
                }
            }
        } catch (Throwable e) {
            fail(e);
        }
    }

    private void output() {
        long clockStart = 0, playedFrames = 0;
        float volume = -1;
        try {
            while (!closed) {
                boolean empty;
                synchronized (queue) {
                    empty = queue.isEmpty();
                }
                // The state changes outside the queue's lock: NoisePlayer holds its own lock when
                // it closes this player.
                if (empty) {
                    if (audioTrack != null) {
                        // The buffer ran out: wait for it to fill again.
                        report(NoisePlayer.PlayerState.BUFFERING);
                    }
                    synchronized (queue) {
                        while (!closed && (queue.isEmpty() || bufferedMillis() < bufferMs)) {
                            queue.wait();
                        }
                    }
                    if (closed) {
                        break;
                    }
                    report(NoisePlayer.PlayerState.PLAYING);
                    clockStart = 0;
                }
                short[] samples;
                synchronized (queue) {
                    samples = queue.removeFirst();
                    bufferedFrames -= samples.length / channels;
                    queue.notifyAll();
                }
                if (audioTrack == null) {
                    audioTrack = createTrack(sampleRate, channels);
                }
                float wanted = VolumeController.getVolume();
                if (wanted != volume) {
                    volume = wanted;
                    audioTrack.setVolume(volume);
                }
                if (clockStart == 0) {
                    clockStart = SystemClock.elapsedRealtime();
                    playedFrames = 0;
                }
                audioTrack.write(samples, 0, samples.length);
                SpectrumPipeline.pushSamples(toStereoFloats(samples, channels, volume), samples.length / channels * 2);
                playedFrames += samples.length / channels;
                long ahead = playedFrames * 1000 / sampleRate - (SystemClock.elapsedRealtime() - clockStart);
                if (ahead > AHEAD_MS) {
                    Thread.sleep(ahead - AHEAD_MS);
                }
            }
        } catch (Throwable e) {
            fail(e);
        } finally {
            if (audioTrack != null) {
                audioTrack.release();
            }
        }
    }

    /**
     * A player that was closed reports nothing, neither states nor failures. NoisePlayer closes it under its lock, so checking
     * under the same lock leaves no gap.
     */
    private void report(NoisePlayer.PlayerState state) {
        synchronized (NoisePlayer.getLock()) {
            if (!closed) {
                NoisePlayer.changeState(state);
            }
        }
    }

    private void fail(Throwable e) {
        synchronized (NoisePlayer.getLock()) {
            if (!closed) {
                NoisePlayer.onError(new ResultError(ResultError.PLAYBACK_FAILED, e));
            }
        }
    }

    private static AudioTrack createTrack(int sampleRate, int channels) {
        int channelMask = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int minSize = AudioTrack.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track = new AudioTrack.Builder()
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build())
                .setAudioFormat(new AudioFormat.Builder()
                        .setSampleRate(sampleRate)
                        .setChannelMask(channelMask)
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .build())
                .setBufferSizeInBytes(Math.max(minSize, sampleRate * channels * 2 / 4))
                .setTransferMode(AudioTrack.MODE_STREAM)
                .build();
        AudioFxUtils.setAudioSessionId(track.getAudioSessionId());
        track.play();
        return track;
    }

    /** The samples as floats from -1 to 1 at the volume, stereo: mono is doubled. */
    static float[] toStereoFloats(short[] samples, int channels, float volume) {
        int frames = samples.length / channels;
        float[] out = new float[frames * 2];
        for (int i = 0; i < frames; i++) {
            out[2 * i] = samples[i * channels] / 32768f * volume;
            out[2 * i + 1] = samples[i * channels + channels - 1] / 32768f * volume;
        }
        return out;
    }
}
