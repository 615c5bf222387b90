/*
 * Looks up the uSource sampler of the downscale shader once, when the program is wrapped.
 */
package unnamed;

import android.opengl.GLES20;

/**
 * Program of PassThrough2DVS and TextureDownscaleFS.
 */
public class DownscaleProgram extends GlProgram {

    public final int sourceLocation;

    public DownscaleProgram(int programId) {
        super(programId);
        sourceLocation = GLES20.glGetUniformLocation(programId, "uSource");
    }
}
