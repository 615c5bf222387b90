// One direction of a separable 9-tap Gaussian blur. uDirection is (1, 0) for the horizontal
// pass and (0, 1) for the vertical one.
precision mediump float;

// Size of one texel of the blurred texture, in texture coordinates
#define TEXEL vec2(1.0 / $0, 1.0 / $1)

uniform sampler2D uSource;
uniform vec2 uDirection;

varying vec2 vLevel;

// The two taps at the given distance on either side of this fragment
vec4 pair(vec2 offset) {
    return texture2D(uSource, vLevel + offset) + texture2D(uSource, vLevel - offset);
}

void main() {
    vec2 offset = uDirection * TEXEL;
    // Weights of the centre tap and of the pairs 1 to 4 texels away; they add up to 1
    vec4 sum = texture2D(uSource, vLevel) * 0.227027;
    sum += pair(offset) * 0.1945946;
    sum += pair(offset * 2.0) * 0.1216216;
    sum += pair(offset * 3.0) * 0.054054;
    sum += pair(offset * 4.0) * 0.016216;
    gl_FragColor = sum;
}
