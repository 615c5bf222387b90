// Averages the 8x8 block of source texels under each output pixel.
// highp where available, since mediump cannot tell apart neighbouring texels of a full-size
// texture
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

// Size of one texel of the full-size source, in texture coordinates
#define SOURCE_TEXEL vec2($2, $3)

uniform sampler2D uSource;

varying vec2 vLevel;

void main() {
    // With the source 8 times the output size, the output pixel's centre lies on a texel corner
    // of the source. Taps at -3, -1, 1 and 3 texels from it then each land on a corner shared by
    // four texels, which linear filtering averages, so the 16 taps weigh all 64 texels of the
    // block equally.
    vec4 sum = vec4(0.0);
    for (int y = 0; y < 4; y++) {
        for (int x = 0; x < 4; x++) {
            vec2 offset = vec2(float(x) * 2.0 - 3.0, float(y) * 2.0 - 3.0) * SOURCE_TEXEL;
            sum += texture2D(uSource, vLevel + offset);
        }
    }
    gl_FragColor = sum / 16.0;
}
