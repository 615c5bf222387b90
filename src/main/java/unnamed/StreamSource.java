package unnamed;

import java.io.InputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.DecoderException;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * The MP3 frames of a stream, decoded to 16-bit PCM. Closing it closes the connection.
 */
public class StreamSource {
    private final Bitstream bitstream;
    private final Decoder decoder = new Decoder();
    private final StreamConnection connection;

    private int sampleRate;
    private int channels;

    public StreamSource(InputStream input, StreamConnection connection) {
        this.bitstream = new Bitstream(input);
        this.connection = connection;
    }

    /**
     * Decodes the next frame.
     *
     * @return the frame's interleaved samples, or null at the end of the stream.
     */
    public short[] readFrame() throws BitstreamException, DecoderException {
        Header header = bitstream.readFrame();
        if (header == null) {
            return null;
        }
        try {
            SampleBuffer output = (SampleBuffer) decoder.decodeFrame(header, bitstream);
            sampleRate = output.getSampleFrequency();
            channels = output.getChannelCount();
            short[] samples = new short[output.getBufferLength()];
            System.arraycopy(output.getBuffer(), 0, samples, 0, samples.length);
            return samples;
        } finally {
            bitstream.closeFrame();
        }
    }

    /** The sample rate of the last frame read. */
    public int getSampleRate() {
        return sampleRate;
    }

    /** The channel count of the last frame read. */
    public int getChannels() {
        return channels;
    }

    public void close() {
        connection.close();
        try {
            bitstream.close();
        } catch (BitstreamException ignored) {
            // the connection is closed already
        }
    }
}
