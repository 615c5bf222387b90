package unnamed;

import android.opengl.GLES20;

/**
 * Framebuffer sets and the passes that draw between them. A set is an int array:
 * [0] width and [1] height in pixels, [2] and [3] the x and y of its viewport's lower left
 * corner, [4] the framebuffer that drawing into the set binds, [5] its colour texture.
 */
public class FramebufferUtils {

    static final int WIDTH = 0;
    static final int HEIGHT = 1;
    static final int VIEWPORT_X = 2;
    static final int VIEWPORT_Y = 3;
    static final int FRAMEBUFFER = 4;
    static final int TEXTURE = 5;

    /**
     * Offscreen set: a framebuffer with an RGBA texture as its colour attachment. The texture
     * filters linearly, which the downscale pass relies on, and clamps to its edges, which
     * non-power-of-two sizes need in OpenGL ES 2.0.
     */
    public static int[] createFramebufferSet(int w, int h) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        int texture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        GLES20.glGenFramebuffers(1, ids, 0);
        int framebuffer = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return new int[] {w, h, 0, 0, framebuffer, texture};
    }

    /**
     * Set for the window surface: framebuffer 0 is the EGL surface of the current context, so
     * whatever is drawn into this set reaches the screen on eglSwapBuffers. It owns no GL
     * objects and needs no deleting.
     */
    public static int[] createFinalFramebufferSet(int w, int h) {
        return new int[] {w, h, 0, 0, 0, 0};
    }

    public static void deleteFramebufferSet(int[] set) {
        GLES20.glDeleteFramebuffers(1, new int[] {set[FRAMEBUFFER]}, 0);
        GLES20.glDeleteTextures(1, new int[] {set[TEXTURE]}, 0);
    }

    /**
     * Draws quad over all of dst with the program in use, which samples src through the sampler
     * at srcLoc and reads the texture coordinates from the attribute at uvLoc. src is bound to
     * texture unit 0.
     */
    public static void runPass(int[] src, BarBatch quad, int srcLoc, int posLoc, int uvLoc, int[] dst) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, dst[FRAMEBUFFER]);
        GLES20.glViewport(dst[VIEWPORT_X], dst[VIEWPORT_Y], dst[WIDTH], dst[HEIGHT]);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        quad.bindTexture(0, src);
        GLES20.glUniform1i(srcLoc, 0);
        quad.draw(posLoc, uvLoc, -1, -1);
    }

    /**
     * Like runPass with two sources: blurred goes to unit 0 for the sampler at srcALoc, sharp to
     * unit 1 for the sampler at srcBLoc, with their texture coordinates at uvLoc and uv2Loc. The
     * target is cleared first, since blending is on for this pass and the window surface holds
     * no defined contents after a swap. Its viewport starts at (x, y).
     */
    public static void composeFinal(int[] blurred, int[] sharp, BarBatch quad, int srcALoc, int srcBLoc,
                                    int posLoc, int uvLoc, int uv2Loc, int[] target, int x, int y) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target[FRAMEBUFFER]);
        GLES20.glViewport(x, y, target[WIDTH], target[HEIGHT]);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        quad.bindTexture(0, blurred);
        quad.bindSecondaryTexture(0, sharp);
        GLES20.glUniform1i(srcALoc, 0);
        GLES20.glUniform1i(srcBLoc, 1);
        quad.draw(posLoc, uvLoc, uv2Loc, -1);
    }
}
