// Lays source B (the sharp bars) over source A (their blurred glow).
// highp where available, since mediump cannot tell apart neighbouring texels of a full-size
// texture
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

uniform sampler2D uSourceA;
uniform sampler2D uSourceB;

varying vec2 vLevel;
varying vec2 vTexCoordB;

void main() {
    vec4 glow = texture2D(uSourceA, vLevel);
    vec4 sharp = texture2D(uSourceB, vTexCoordB);
    gl_FragColor = sharp + glow * (1.0 - sharp.a);
}
