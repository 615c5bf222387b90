// Fills each bar up to its level and draws a marker whose top edge is at its peak, both in
// uColor weighted by vTint. vLevel.x is the level and vLevel.y the peak, as fractions of the
// content height.
// highp where available, since mediump cannot tell apart neighbouring pixel rows of a tall
// view
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

// Content height and bottom padding of the view, in pixels
#define VIEW_HEIGHT $1
#define PADDING_BOTTOM $2
// Height of the peak marker, in pixels
#define PEAK_HEIGHT 3.0

uniform vec4 uColor;

varying vec2 vLevel;
varying float vTint;

void main() {
    // Height of this fragment above the bottom of the content area, as a fraction of its height
    float y = (gl_FragCoord.y - PADDING_BOTTOM) / VIEW_HEIGHT;
    float body = step(y, vLevel.x);
    // A peak of zero puts the marker below the bar, where no fragment of the quad lies
    float peak = step(vLevel.y - PEAK_HEIGHT / VIEW_HEIGHT, y) * step(y, vLevel.y);
    gl_FragColor = uColor * (vTint * max(body, peak));
}
