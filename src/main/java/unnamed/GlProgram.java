package unnamed;

import android.opengl.GLES20;

/**
 * Linked shader program and the locations of the attributes that BarBatch feeds. An attribute
 * the program lacks, or that the compiler dropped as unused, has location -1, which
 * BarBatch.draw skips.
 */
public class GlProgram {

    public final Handle handle;
    public final int positionLocation;
    /**
     * The bar's level and peak in the bars program, the texture coordinates in the texture
     * programs.
     */
    public final int levelLocation;
    /**
     * Weight of the bar colour; only the bars program reads it.
     */
    public final int tintLocation;

    public GlProgram(int programId) {
        handle = new Handle(programId);
        positionLocation = GLES20.glGetAttribLocation(programId, "aPosition");
        levelLocation = GLES20.glGetAttribLocation(programId, "aLevel");
        tintLocation = GLES20.glGetAttribLocation(programId, "aTint");
    }

    public static class Handle {

        public final int id;

        public Handle(int id) {
            this.id = id;
        }

        /**
         * Needs the program's context to be current on the calling thread.
         */
        public void release() {
            GLES20.glDeleteProgram(id);
        }
    }
}
