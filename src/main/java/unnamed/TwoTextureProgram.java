package unnamed;

import android.opengl.GLES20;

/**
 * Program of PassThrough2DTwoTexVS and TwoTextureDrawFS, which lays source B over source A.
 */
public class TwoTextureProgram extends GlProgram {

    public final int sourceALocation;
    public final int sourceBLocation;
    /**
     * The attribute with the texture coordinates in source B. The renderer hands it to
     * FramebufferUtils.composeFinal as the second coordinates.
     */
    public final int texCoordBLocation;

    public TwoTextureProgram(int programId) {
        super(programId);
        sourceALocation = GLES20.glGetUniformLocation(programId, "uSourceA");
        sourceBLocation = GLES20.glGetUniformLocation(programId, "uSourceB");
        texCoordBLocation = GLES20.glGetAttribLocation(programId, "aTexCoordB");
    }
}
