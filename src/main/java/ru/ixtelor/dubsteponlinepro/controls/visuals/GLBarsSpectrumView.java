/*
 * A TextureView that draws an audio spectrum as vertical bars with slowly falling peak markers,
 * rendering with OpenGL ES 2 on a thread of its own. While registered with SpectrumProcessor (from
 * onActivityStart to onActivityStop), each update fetches and smooths bins into a shared 512-float
 * buffer and hands it to the renderer, which max-pools it into per-bar heights under dataLock. A
 * new renderer thread is built whenever the surface texture appears or changes size, seeded with
 * the layout, tint and shader flag cached in the view, and released when the surface is destroyed.
 * The thread decays heights each frame and waits on renderLock until data, layout or tint wakes it
 * again.
 */
package ru.ixtelor.dubsteponlinepro.controls.visuals;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.SystemClock;
import android.view.TextureView;

import androidx.annotation.Keep;

import ru.ixtelor.dubsteponlinepro.audio.SpectrumProcessor;
import ru.ixtelor.dubsteponlinepro.utils.ColorUtils;

import unnamed.BarsShaderProgram;
import unnamed.BlurShaderProgram;
import unnamed.CombineShaderProgram;
import unnamed.DensityUtils;
import unnamed.DownscaleShaderProgram;
import unnamed.EglCore;
import unnamed.FboUtils;
import unnamed.GlUtils;
import unnamed.Logger;
import unnamed.QuadRenderer;
import unnamed.Settings;
import unnamed.ShaderSources;
import unnamed.TextureShaderProgram;

@Keep
public class GLBarsSpectrumView extends TextureView implements TextureView.SurfaceTextureListener, ColorUtils.TintListener, VisualsSwitchContainer.LifecycleHandler {
    private static final String TAG = "GLSpectrumView";
    /**
     * mBarsCount can be halved by onLayout; each new renderer gets the value current at
     * recreation.
     */
    private int mBarsCount, mSpacing;
    private SpectrumProcessor.SpectrumListener mSpectrumListener;
    private SpectrumRenderer mRenderer;
    private int mTintColor;
    private float mBarWidth;
    /**
     * Reused for every update; processSpectrum assumes 512 bins when it splits them into bars.
     */
    private float[] mSpectrumContainer = new float[512];
    private boolean mUseAdvancedShaders;

    public GLBarsSpectrumView(Context context) {
        super(context);
        init(context, 32, DensityUtils.dpToPx(2));
    }

    public GLBarsSpectrumView(Context context, int barsCount, int spacing) {
        super(context);
        init(context, barsCount, DensityUtils.dpToPx(spacing));
    }

    private void handleSpectrumUpdated() {
        // Reading the field once keeps the null check and the calls on the same instance even if
        // the surface callbacks swap mRenderer meanwhile.
        SpectrumRenderer renderer = mRenderer;
        // A renderer that has been asked to stop gets no more data.
        if (renderer != null && !renderer.stopRequested) {
            //fetch audio
            float[] container = mSpectrumContainer;
            SpectrumProcessor.fetchSpectrum(container);
            SpectrumProcessor.smoothSpectrum(container);
            renderer.processSpectrum(container);
        }
    }

    private void init(Context context, int barsCount, int spacing) {
        setOpaque(false);
        setSurfaceTextureListener(this);
        // Runs before any renderer exists, so here it only records the flag.
        updateSettings();
        mBarsCount = barsCount;
        mSpacing = spacing;
        // Opaque white until setTint is called.
        mTintColor = 0xFFFFFFFF;
    }

    private void recreateRenderer(SurfaceTexture texture, int width, int height) {
        if (mRenderer != null) {
            // release only signals the old thread to stop; that thread frees its own GL objects in
            // run.
            mRenderer.release();
        }
        // The Rect holds the four padding sizes, not coordinates: its left, top, right and bottom
        // fields are the paddings.
        mRenderer = new SpectrumRenderer(texture, width, height, new Rect(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom()), mBarsCount);
        // Layout, tint and shader mode are set before start so the first frame already uses them.
        mRenderer.setBarLayout(mBarWidth, mSpacing);
        mRenderer.applyTint(mTintColor);
        mRenderer.applyAdvancedShaders(mUseAdvancedShaders);
        mRenderer.start();
    }

    private void updateSettings() {
        mUseAdvancedShaders = Settings.getBoolean("visualization_shaders");
        if (mRenderer != null) {
            mRenderer.applyAdvancedShaders(mUseAdvancedShaders);
        }
    }

    @Override
    public void onActivityStart() {
        // Dropping any earlier listener first keeps repeated starts from registering twice.
        if (mSpectrumListener != null) {
            SpectrumProcessor.removeListener(mSpectrumListener);
        }
        mSpectrumListener = new SpectrumProcessor.SpectrumListener() {
            @Override
            public void onSpectrumUpdated() {
                handleSpectrumUpdated();
            }
        };
        SpectrumProcessor.addListener(mSpectrumListener);
    }

    @Override
    public void onActivityStop() {
        if (mSpectrumListener != null) {
            SpectrumProcessor.removeListener(mSpectrumListener);
            // Cleared so a later stop does not remove it again.
            mSpectrumListener = null;
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        //halve the bars count until every bar is at least one pixel wide
        float width = right - left - getPaddingLeft() - getPaddingRight();
        float height = bottom - top - getPaddingTop() - getPaddingBottom();
        // Example: 300 px usable width, 512 bars, no spacing gives 0.59 px, so the count halves to
        // 256 and the width becomes about 1.17 px.
        if (changed && width > 1 && height > 1) {
            do {
                // Total spacing is one gap fewer than the bar count, shared out of the usable
                // width.
                mBarWidth = (width - mSpacing * (mBarsCount - 1)) / (float) mBarsCount;
                if (mBarWidth < 1) {
                    //recalculate bars count
                    mBarsCount /= 2;
                }else {
                    break;
                }
            } while (true);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        recreateRenderer(surface, width, height);
        Logger.info(TAG, "onSurfaceTextureAvailable");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mRenderer != null) {
            mRenderer.release();
        }
        mRenderer = null;
        Logger.info(TAG, "onSurfaceTextureDestroyed");
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        recreateRenderer(surface, width, height);
        Logger.info(TAG, "onSurfaceTextureSizeChanged");
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (mRenderer != null) {
            // The field is volatile, so the render thread sees the new reference.
            mRenderer.applySurface(surface);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Re-reads the shader setting each time the window regains focus.
        if (hasWindowFocus) {
            updateSettings();
        }
        postInvalidate();
    }

    @Override
    public void setTint(int color) {
        // Dark colors get 0 for the second argument, others 0.4; the third is fixed at 0.8.
        float saturation = ColorUtils.isDark(color) ? 0.0f : 0.4f;
        // Cached so a renderer created later picks up the same tint.
        mTintColor = ColorUtils.tintColor(color, saturation, 0.8f);
        if (mRenderer != null) {
            mRenderer.applyTint(mTintColor);
        }
    }

    /**
     * Render thread that owns the EGL context and every GL object, creating and deleting them only
     * inside run. dataLock guards the height arrays, layout, tint and shader flag shared with the
     * UI and listener threads; renderLock is only the monitor the loop waits on until
     * redrawRequested or stopRequested is set.
     */
    public static class SpectrumRenderer extends Thread {
        private static final String RENDERER_TAG = TAG + ":Renderer";

        private volatile SurfaceTexture surfaceTexture;

        private final int width, height;
        private final float usableWidth, usableHeight;
        private Rect padding;

        private EglCore eglCore;

        private BarsShaderProgram barsProgram;
        private BlurShaderProgram blurProgram;
        private DownscaleShaderProgram downscaleProgram;
        private CombineShaderProgram combineProgram;
        private int[] fbo1, fbo2, fboFinal, fboBars;
        private QuadRenderer barsRenderer;
        private QuadRenderer postRenderer;

        private TextureShaderProgram textureDrawProgram;

        /**
         * Volatile because other threads set these outside renderLock before notifying.
         */
        private volatile boolean stopRequested = false, redrawRequested = false;
        private final Object renderLock = new Object(), dataLock = new Object();

        private final int barsCount;
        /**
         * Allocated on the first processSpectrum; until then updateDecay skips drawing.
         */
        private float[] barHeights, peakHeights;
        /**
         * elapsedRealtime at which each peak was last raised, used for the hold interval.
         */
        private long[] peakTimes;

        private float barWidth;
        private int barSpacing;

        private float[] tintColor = new float[4];

        private boolean advancedShaders = false;

        /**
         * Zero means no frame has been drawn yet.
         */
        private long lastFrameTime = 0;

        private int frameCount = 0;
        private long fpsWindowStart = 0;

        private static final float FRAME_TIME_MS = 1000f / 60f;
        /**
         * Decay rates are per 60 fps frame: a full bar at 1.0 empties in about 67 frames (about
         * 1.1 s), while a peak waits HOLD_INTERVAL_MS and then needs about 125 frames.
         */
        private static final float BAR_DECAY_RATE = 0.015f;
        private static final float PEAK_DECAY_RATE = 0.008f;
        private static final long HOLD_INTERVAL_MS = 1000L;

        /**
         * Runs on the caller's thread; the GL objects are created later in renderLoop on this
         * thread.
         */
        private SpectrumRenderer(SurfaceTexture surfaceTexture, int width, int height, Rect padding, int barsCount) {
            this.surfaceTexture = surfaceTexture;
            this.width = width;
            this.height = height;
            this.usableWidth = width - padding.left - padding.right;
            this.usableHeight = height - padding.top - padding.bottom;
            this.padding = padding;
            this.barsCount = barsCount;
            barsRenderer = new QuadRenderer(barsCount);
            postRenderer = new QuadRenderer(1);

            Logger.info(RENDERER_TAG, "Renderer initialized");
        }

        private void updateDecay() {
            long now = SystemClock.elapsedRealtime();

            // Logs the frame rate once per window of at least a second, then starts a new window.
            if (now - fpsWindowStart >= 1000) {
                float fps = frameCount / ((now - fpsWindowStart) / 1000f);
                Logger.info(RENDERER_TAG, "Drawing fps: " + fps);
                frameCount = 0;
                fpsWindowStart = now;
            }
            frameCount++;

            // Scales decay by real elapsed time: a frame 50 ms after the last one gives factor 3,
            // so a bar drops 0.045.
            float factor = (lastFrameTime == 0) ? 1f : (now - lastFrameTime) / FRAME_TIME_MS;
            lastFrameTime = now;

            synchronized (dataLock) {
                // Until the first spectrum arrives nothing is drawn.
                if (barHeights == null) return;

                // Drawing happens before this step's decay, while the lock is held, so the arrays
                // cannot change mid-draw.
                renderPasses();

                float[] bars = barHeights, peaks = peakHeights;
                long[] times = peakTimes;

                for (int i = 0, c = bars.length; i < c; i++) {
                    bars[i] -= BAR_DECAY_RATE * factor;
                    // Values near zero snap to zero so redrawRequested eventually stays false and
                    // the loop can sleep.
                    if (bars[i] <= 0.01f) {
                        bars[i] = 0;
                    }else {
                        // Any bar or peak still above zero keeps the loop running without waiting
                        // for new data.
                        redrawRequested = true;
                    }

                    // A peak stays put for one second after it was last raised.
                    if (now - times[i] > HOLD_INTERVAL_MS) {
                        peaks[i] -= PEAK_DECAY_RATE * factor;
                    }

                    if (peaks[i] <= 0.01f) {
                        peaks[i] = 0;
                    }else {
                        redrawRequested = true;
                    }
                }
            }
        }

        // Draws the bars and peaks into the given framebuffer
        private void drawBars(int[] fbo) {
            // Called only from renderPasses inside updateDecay's dataLock block, since it reads
            // the height arrays.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo[4]);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glViewport(0, 0, width, height);
            GlUtils.checkError("clear_color_buffer_bars");

            GLES20.glUseProgram(barsProgram.program.handle);
            GLES20.glUniform4fv(barsProgram.tintColorMaterialLocation, 1, tintColor, 0);
            barsRenderer.setBarData(barHeights, peakHeights);
            barsRenderer.draw(barsProgram.attribPositionsLocation, barsProgram.attribUvLocation, -1, barsProgram.attribUvMaskLocation);
        }

        // Draws the bars, with blur post processing when advanced shaders are on
        private void renderPasses() {
            // Without advanced shaders the bars go straight into fboBars with blending; with them
            // they go into fboFinal, are shrunk into fbo1, blurred horizontally into fbo2 and
            // vertically back into fbo1, then combined with the sharp image into fboBars.
            if (!advancedShaders) {
                if (!GLES20.glIsEnabled(GLES20.GL_BLEND)) GLES20.glEnable(GLES20.GL_BLEND);
                drawBars(fboBars);
            } else {
                // Blending is switched off for the sharp and blur passes and back on only for the
                // combine pass.
                GLES20.glDisable(GLES20.GL_BLEND);
                drawBars(fboFinal);

                // Downscale pass
                postRenderer.setUnit(0);
                GLES20.glUseProgram(downscaleProgram.program.handle);
                postRenderer.bindTexture(0, fboFinal);
                FboUtils.renderPass(fboFinal, postRenderer, downscaleProgram.textureMaterialLocation, downscaleProgram.attribPositionsLocation, downscaleProgram.attribUvLocation, fbo1);

                // Horizontal blur
                GLES20.glUseProgram(blurProgram.program.handle);
                GLES20.glUniform2f(blurProgram.offsetMaterialLocation, 1.0f, 0.0f);
                postRenderer.bindTexture(0, fbo1);
                FboUtils.renderPass(fbo1, postRenderer, blurProgram.textureMaterialLocation, blurProgram.attribPositionsLocation, blurProgram.attribUvLocation, fbo2);

                // Vertical blur
                GLES20.glUniform2f(blurProgram.offsetMaterialLocation, 0.0f, 1.0f);
                postRenderer.bindTexture(0, fbo2);
                FboUtils.renderPass(fbo2, postRenderer, blurProgram.textureMaterialLocation, blurProgram.attribPositionsLocation, blurProgram.attribUvLocation, fbo1);

                // Combine pass
                GLES20.glUseProgram(combineProgram.program.handle);
                postRenderer.bindTexture(0, fbo1);
                postRenderer.bindSecondTexture(0, fboFinal);
                // Stays enabled afterwards, which is why the simple path checks before enabling
                // it.
                GLES20.glEnable(GLES20.GL_BLEND);
                FboUtils.renderCombine(fbo1, fboFinal, postRenderer,
                                         combineProgram.textureMaterialLocation,
                                         combineProgram.texture2MaterialLocation,
                                         combineProgram.attribPositionsLocation,
                                         combineProgram.attribUvLocation,
                                         combineProgram.attribUv2Location,
                                         fboBars, fboBars[2], fboBars[3]);
            }
        }

        // Fades in the lowest spectrum bins
        private static final float[] SIDE_FADE_OUT;

        static {
            // Weights rise as sin(i·π/64): 0 at bin 0, about 0.707 at bin 16, about 0.999 at bin
            // 31; bins from 32 up are untouched.
            SIDE_FADE_OUT = new float[32];
            int fadeCount = SIDE_FADE_OUT.length;

            for (int i = 0; i < fadeCount; i++) {
                SIDE_FADE_OUT[i] = (float) Math.sin((i * Math.PI) / 2.0 / fadeCount);
            }
        }

        private void renderLoop() {
            // The EGL context is created on this thread, so all GL calls below belong to it.
            eglCore = GlUtils.createEglCore(surfaceTexture);

            barsProgram = new BarsShaderProgram(GlUtils.createProgram(ShaderSources.loadShader("PassThrough2DVS"), ShaderSources.loadShader("SimpleBarsFS", usableWidth, usableHeight, (float) padding.bottom)));

            // The blur targets are one eighth of the view in each direction with integer division,
            // e.g. 1080×600 gives 135×75.
            fbo1 = FboUtils.createFbo(width / 8, height / 8);
            GlUtils.checkError("FBO1_creation");
            fbo2 = FboUtils.createFbo(width / 8, height / 8);
            GlUtils.checkError("FBO2_creation");
            fboFinal = FboUtils.createFbo(width, height);
            GlUtils.checkError("FBOFinal_creation");
            fboBars = FboUtils.createFboWithTexture(width, height);

            textureDrawProgram = new TextureShaderProgram(GlUtils.createProgram(ShaderSources.loadShader("PassThrough2DVS"), ShaderSources.loadShader("TextureDrawFS", (float) fbo1[0], (float) fbo1[1])));
            blurProgram = new BlurShaderProgram(GlUtils.createProgram(ShaderSources.loadShader("PassThrough2DVS"), ShaderSources.loadShader("TextureBlurFS", (float) fbo1[0], (float) fbo1[1])));
            downscaleProgram = new DownscaleShaderProgram(GlUtils.createProgram(ShaderSources.loadShader("PassThrough2DVS"), ShaderSources.loadShader("TextureDownscaleFS", (float) fbo1[0], (float) fbo1[1], 1.0f / width, 1.0f / height)));
            combineProgram = new CombineShaderProgram(GlUtils.createProgram(ShaderSources.loadShader("PassThrough2DTwoTexVS"), ShaderSources.loadShader("TwoTextureDrawFS")));

            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

            // Quads are laid out once per renderer, so bar width and spacing must be set before
            // start.
            layoutBars();

            while (!stopRequested) {
                long frameStart = SystemClock.elapsedRealtime();
                GlUtils.makeCurrent(eglCore);
                // Cleared before drawing so a request that arrives during the frame is kept and
                // the wait below is skipped.
                redrawRequested = false;

                updateDecay();

                if (!eglCore.egl.eglSwapBuffers(eglCore.display, eglCore.surface)) {
                    Logger.info(RENDERER_TAG, "cannot swap buffers!");
                }
                GlUtils.releaseCurrent(eglCore);

                // Caps the loop near 16 ms per frame: a 10 ms frame sleeps 6 ms, a 20 ms frame
                // does not sleep.
                long sleep = 16 - (SystemClock.elapsedRealtime() - frameStart);
                try {
                    Thread.sleep(Math.max(0, sleep));
                } catch (InterruptedException ignored) {
                }

                synchronized (renderLock) {
                    // The loop guards against spurious wake-ups and skips waiting when a request
                    // came in before the lock was taken.
                    while (!redrawRequested && !stopRequested) {
                        try {
                            renderLock.wait();
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
            }
        }

        /**
         * Does not join the thread; resources are freed in run's finally block on the render
         * thread.
         */
        private void release() {
            stopRequested = true;
            synchronized (renderLock) {
                renderLock.notify();
            }
        }

        /**
         * Places the quads left to right from padding.left, stepping by width plus spacing, each
         * spanning from padding.bottom up by the usable height. Example: left padding 8, width 5,
         * spacing 2 puts bars at 8, 15 and 22.
         */
        private void layoutBars() {
            float left = padding.left;
            float bottom = padding.bottom;
            float barStep = barWidth + barSpacing;
            float viewportWidth = this.width;
            float viewportHeight = this.height;
            float barHeight = usableHeight;

            QuadRenderer renderer = barsRenderer;
            int barsCount = this.barsCount;

            for (int i = 0; i < barsCount; i++) {
                renderer.setQuad(i, left, bottom + barHeight, left + barWidth,
                                               bottom, viewportWidth, viewportHeight);
                left += barStep;
            }
        }

        /**
         * Called on the listener's thread. Scales the caller's array in place with SIDE_FADE_OUT,
         * then takes the maximum of each group of 512/barsCount bins; bars and peaks only move up
         * here, and decay brings them down.
         */
        private void processSpectrum(float[] spectrum) {
            synchronized (dataLock) {
                if (barHeights == null) {
                    int count = barsCount;
                    barHeights = new float[count];
                    peakHeights = new float[count];
                    peakTimes = new long[count];
                }
                long now = SystemClock.elapsedRealtime();
                float[] bars = barHeights;
                float[] peaks = peakHeights;
                long[] times = peakTimes;

                // Example: 32 bars gives 16 bins each, bar 1 covering bins 16 to 31; 24 bars gives
                // 21, leaving bins 504 to 511 unused.
                int range = 512 / barsCount;

                int fadeCount = SIDE_FADE_OUT.length;

                for (int i = 0; i < fadeCount; i++) {
                    spectrum[i] *= SIDE_FADE_OUT[i];
                }

                for (int i = 0, j = 0; j < barsCount; i += range, j++) {
                    float maxValue = 0;
                    for (int k = 0; k < range; k++) {
                        int idx = i + k;
                        if (maxValue < spectrum[idx]) maxValue = spectrum[idx];
                    }
                    if (maxValue > bars[j]) bars[j] = maxValue;
                    if (maxValue > peaks[j]) {
                        peaks[j] = maxValue;
                        // Raising a peak restarts its hold interval.
                        times[j] = now;
                    }
                }
            }

            // Set before notifying so a loop that has not reached wait yet still sees the request.
            redrawRequested = true;
            synchronized (renderLock) {
                renderLock.notify();
            }
        }

        private void setBarLayout(float barWidth, int barSpacing) {
            synchronized (dataLock) {
                // Spacing at least as wide as a bar becomes half the bar width, truncated first:
                // width 3.4 with spacing 4 gives 1, width 1.5 gives 0.
                int adjustedSpacing = (barSpacing >= barWidth) ? (int) barWidth / 2 : barSpacing;
                this.barWidth = barWidth;
                this.barSpacing = adjustedSpacing;

                redrawRequested = true;
                synchronized (renderLock) {
                    renderLock.notify();
                }
            }
        }

        private void applyTint(int color) {
            synchronized (dataLock) {
                // Channels map from 0–255 to 0–1, e.g. 0xFF808080 gives about 0.502 for each
                // colour and 1 for alpha.
                tintColor[0] = Color.red(color) / 255f;
                tintColor[1] = Color.green(color) / 255f;
                tintColor[2] = Color.blue(color) / 255f;
                tintColor[3] = Color.alpha(color) / 255f;
                redrawRequested = true;
                synchronized (renderLock) {
                    renderLock.notify();
                }
            }
        }

        private void applyAdvancedShaders(boolean enabled) {
            synchronized (dataLock) {
                // No wake-up here; the new mode applies on the next frame.
                advancedShaders = enabled;
            }
        }

        private void applySurface(SurfaceTexture surfaceTexture) {
            this.surfaceTexture = surfaceTexture;
        }

        @Override
        public void run() {
            // A renderer released before its thread ran does nothing.
            if (stopRequested) return;
            try {
                renderLoop();
            } catch (Throwable e) {
                Logger.error(RENDERER_TAG, "Unable to handle OpenGL properly", e);
            } finally {
                if (barsProgram != null) barsProgram.program.release();
                if (textureDrawProgram != null) textureDrawProgram.program.release();
                if (blurProgram != null) blurProgram.program.release();
                if (downscaleProgram != null) downscaleProgram.program.release();
                if (combineProgram != null) combineProgram.program.release();
                if (fbo1 != null) FboUtils.deleteFbo(fbo1);
                if (fbo2 != null) FboUtils.deleteFbo(fbo2);
                if (fboFinal != null) FboUtils.deleteFbo(fboFinal);
                try {
                    if (eglCore != null) eglCore.release();
                } catch (Throwable e) {
                    Logger.error(RENDERER_TAG, "Unable to dispose EglCore", e);
                }
            }
        }
    }
}
