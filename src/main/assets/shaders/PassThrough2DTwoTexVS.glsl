// Passes the quad through with one set of texture coordinates for each source. aLevel holds the
// coordinates in source A and aTexCoordB those in source B.
attribute vec2 aPosition;
attribute vec2 aLevel;
attribute vec2 aTexCoordB;

varying vec2 vLevel;
varying vec2 vTexCoordB;

void main() {
    vLevel = aLevel;
    vTexCoordB = aTexCoordB;
    gl_Position = vec4(aPosition, 0.0, 1.0);
}
