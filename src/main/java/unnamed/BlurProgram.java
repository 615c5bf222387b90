package unnamed;

import android.opengl.GLES20;

/**
 * Program of PassThrough2DVS and TextureBlurFS.
 */
public class BlurProgram extends GlProgram {

    /**
     * Blur direction: (1, 0) blurs horizontally, (0, 1) vertically.
     */
    public final int directionLocation;
    public final int sourceLocation;

    public BlurProgram(int programId) {
        super(programId);
        directionLocation = GLES20.glGetUniformLocation(programId, "uDirection");
        sourceLocation = GLES20.glGetUniformLocation(programId, "uSource");
    }
}
