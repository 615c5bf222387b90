// Copies the source texture.
precision mediump float;

uniform sampler2D uSource;

varying vec2 vLevel;

void main() {
    gl_FragColor = texture2D(uSource, vLevel);
}
