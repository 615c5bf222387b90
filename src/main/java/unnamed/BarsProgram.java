package unnamed;

import android.opengl.GLES20;

/**
 * Program of PassThrough2DVS and SimpleBarsFS.
 */
public class BarsProgram extends GlProgram {

    /**
     * The bar colour, a vec4 in RGBA order.
     */
    public final int colorLocation;

    public BarsProgram(int programId) {
        super(programId);
        colorLocation = GLES20.glGetUniformLocation(programId, "uColor");
    }
}
