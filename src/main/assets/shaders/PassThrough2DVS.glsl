// Passes the quad through unchanged. aLevel is the bar's level and peak in the bars shader and
// the texture coordinates in the texture passes. aTint is the weight of the bar colour.
attribute vec2 aPosition;
attribute vec2 aLevel;
attribute float aTint;

varying vec2 vLevel;
varying float vTint;

void main() {
    vLevel = aLevel;
    vTint = aTint;
    gl_Position = vec4(aPosition, 0.0, 1.0);
}
