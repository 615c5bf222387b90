package unnamed;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Quads drawn in one call, two triangles each. Every vertex has a position in clip space, a
 * level slot, second texture coordinates and a tint weight. A new batch has every quad covering
 * the whole viewport with texture coordinates 0..1 in both coordinate slots and full tint, which
 * is what the post passes draw. Bars get their place from setBar and their level and peak from
 * setLevels.
 */
public class BarBatch {

    /**
     * Floats per vertex and the offsets of its parts.
     */
    private static final int STRIDE = 7;
    private static final int POSITION_OFFSET = 0;
    private static final int LEVEL_OFFSET = 2;
    private static final int SECONDARY_OFFSET = 4;
    private static final int TINT_OFFSET = 6;
    private static final int VERTICES_PER_QUAD = 6;
    /**
     * Corners of the two triangles as (x, y), 0 being the left or bottom edge and 1 the right or
     * top edge.
     */
    private static final float[] CORNERS = {0, 0, 1, 0, 0, 1, 0, 1, 1, 0, 1, 1};

    private final int quadCount;
    private final FloatBuffer vertices;

    public BarBatch(int quadCount) {
        this.quadCount = quadCount;
        vertices = ByteBuffer.allocateDirect(quadCount * VERTICES_PER_QUAD * STRIDE * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();

        for (int quad = 0; quad < quadCount; quad++) {
            for (int corner = 0; corner < VERTICES_PER_QUAD; corner++) {
                int base = (quad * VERTICES_PER_QUAD + corner) * STRIDE;
                float u = CORNERS[corner * 2];
                float v = CORNERS[corner * 2 + 1];
                vertices.put(base + POSITION_OFFSET, u * 2 - 1);
                vertices.put(base + POSITION_OFFSET + 1, v * 2 - 1);
                vertices.put(base + LEVEL_OFFSET, u);
                vertices.put(base + LEVEL_OFFSET + 1, v);
                vertices.put(base + SECONDARY_OFFSET, u);
                vertices.put(base + SECONDARY_OFFSET + 1, v);
                vertices.put(base + TINT_OFFSET, 1);
            }
        }
    }

    /**
     * Places quad i. Edges are in pixels of a viewportW x viewportH viewport, with y measured up
     * from its bottom, as GL does.
     */
    public void setBar(int i, float left, float top, float right, float bottom, float viewportW, float viewportH) {
        for (int corner = 0; corner < VERTICES_PER_QUAD; corner++) {
            int base = (i * VERTICES_PER_QUAD + corner) * STRIDE;
            float x = CORNERS[corner * 2] == 0 ? left : right;
            float y = CORNERS[corner * 2 + 1] == 0 ? bottom : top;
            vertices.put(base + POSITION_OFFSET, x / viewportW * 2 - 1);
            vertices.put(base + POSITION_OFFSET + 1, y / viewportH * 2 - 1);
        }
    }

    /**
     * Writes levels[i] and peaks[i] into the level slot of every vertex of quad i. Both arrays
     * need one entry per quad.
     */
    public void setLevels(float[] levels, float[] peaks) {
        for (int quad = 0; quad < quadCount; quad++) {
            for (int corner = 0; corner < VERTICES_PER_QUAD; corner++) {
                int base = (quad * VERTICES_PER_QUAD + corner) * STRIDE;
                vertices.put(base + LEVEL_OFFSET, levels[quad]);
                vertices.put(base + LEVEL_OFFSET + 1, peaks[quad]);
            }
        }
    }

    /**
     * Draws every quad with the program in use. Each location receives its slot of the vertices;
     * a location of -1 is skipped, and the arrays are disabled again afterwards.
     */
    public void draw(int positionLocation, int levelLocation, int secondaryLocation, int tintLocation) {
        enableAttribute(positionLocation, 2, POSITION_OFFSET);
        enableAttribute(levelLocation, 2, LEVEL_OFFSET);
        enableAttribute(secondaryLocation, 2, SECONDARY_OFFSET);
        enableAttribute(tintLocation, 1, TINT_OFFSET);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, quadCount * VERTICES_PER_QUAD);

        disableAttribute(positionLocation);
        disableAttribute(levelLocation);
        disableAttribute(secondaryLocation);
        disableAttribute(tintLocation);
    }

    /**
     * Makes the given texture unit active.
     */
    public void activateUnit(int unit) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
    }

    /**
     * Binds the colour texture of a framebuffer set to the given unit, leaving that unit active.
     */
    public void bindTexture(int unit, int[] fboSet) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, fboSet[FramebufferUtils.TEXTURE]);
    }

    /**
     * Binds the colour texture of a framebuffer set to the unit after the given one, so that
     * bindTexture(0, a) and bindSecondaryTexture(0, b) leave a on unit 0 and b on unit 1.
     */
    public void bindSecondaryTexture(int unit, int[] fboSet) {
        bindTexture(unit + 1, fboSet);
    }

    private void enableAttribute(int location, int size, int offset) {
        if (location < 0) return;
        vertices.position(offset);
        GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, STRIDE * 4, vertices);
        GLES20.glEnableVertexAttribArray(location);
    }

    private void disableAttribute(int location) {
        if (location < 0) return;
        GLES20.glDisableVertexAttribArray(location);
    }
}
