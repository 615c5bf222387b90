/*
 * Feeds StreamConnection.IcyInputStream a hand-built stream in which every 10 bytes of audio are
 * followed by a metadata block. It reads the stream back in 7-byte pieces and checks that only the
 * audio comes out. It also checks that each non-empty block's text reaches the callback, in order.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class IcyStreamTest {
    private static byte[] block(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // The length byte counts 16-byte units, rounded up; e.g. 30 bytes of text give length 2, a
        // 33-byte block, and zero padding after the text.
        int length = (bytes.length + 15) / 16;
        byte[] block = new byte[1 + length * 16];
        block[0] = (byte) length;
        System.arraycopy(bytes, 0, block, 1, bytes.length);
        return block;
    }

    @Test
    public void metadataBlocksAreTakenOutAndHandedOn() throws Exception {
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        ByteArrayOutputStream audio = new ByteArrayOutputStream();
        for (int i = 0; i < 3; i++) {
            byte[] chunk = new byte[10];
            java.util.Arrays.fill(chunk, (byte) (i + 1));
            wire.write(chunk);
            audio.write(chunk);
            // An empty block (length 0) carries no title.
            wire.write(i == 1 ? new byte[1] : block("StreamTitle='Artist " + i + " - Song';"));
        }
        List<String> titles = new ArrayList<>();
        StreamConnection.IcyInputStream in = new StreamConnection.IcyInputStream(
                new ByteArrayInputStream(wire.toByteArray()), 10, titles::add);

        ByteArrayOutputStream read = new ByteArrayOutputStream();
        // Seven does not divide 10, so reads cross the boundaries between audio and metadata.
        byte[] buffer = new byte[7];
        int n;
        // Stops at the first read that returns end of stream (-1) or zero.
        while ((n = in.read(buffer, 0, buffer.length)) > 0) {
            read.write(buffer, 0, n);
        }
        assertArrayEquals(audio.toByteArray(), read.toByteArray());
        assertEquals(List.of("StreamTitle='Artist 0 - Song';", "StreamTitle='Artist 2 - Song';"), titles);
    }
}
