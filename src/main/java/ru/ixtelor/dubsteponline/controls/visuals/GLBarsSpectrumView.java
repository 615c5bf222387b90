/*
 * Draws an audio spectrum as vertical bars in a TextureView, with OpenGL ES 2.0 running on its own
 * Renderer thread. While the activity is started, the view listens to SpectrumPipeline. Each
 * update copies normalized levels into a 256-float buffer, and the renderer folds them into
 * per-bar levels and peaks under dataLock. A new Renderer is started whenever the surface becomes
 * available or changes size, and it is stopped when the surface is destroyed; bar geometry, tint
 * and the shader flag are pushed to it before start. The render loop draws, decays the bars, swaps
 * buffers, then waits on frameLock until requestRedraw or a still-decaying bar marks the frame
 * dirty.
 */
package ru.ixtelor.dubsteponline.controls.visuals;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.SystemClock;
import android.view.TextureView;

import unnamed.AppFiles;
import unnamed.BarBatch;
import unnamed.BarsProgram;
import unnamed.BlurProgram;
import unnamed.DownscaleProgram;
import unnamed.EglCore;
import unnamed.FramebufferUtils;
import unnamed.GlUtils;
import androidx.annotation.Keep;
import unnamed.Log;
import unnamed.Preferences;
import unnamed.ShaderLoader;
import unnamed.SpectrumPipeline;
import unnamed.TextureDrawProgram;
import unnamed.TintUtils;
import unnamed.TwoTextureProgram;

/**
 * Spectrum visualizer view
 */
@Keep
public class GLBarsSpectrumView extends TextureView
        implements TextureView.SurfaceTextureListener, TintUtils.TintListener,
        VisualsSwitchContainer.LifecycleHandler {

    //region Private constants

    // Logging
    private static final String TAG = "GLSpectrumView";

    // Weights that fade out the lowest spectrum bins
    private static final float[] SIDE_FADE_OUT;

    //endregion

    //region Static constructor

    static {
        // Ten weights for the lowest bins, applied in Renderer.processSpectrum.
        SIDE_FADE_OUT = new float[10];

        int len = SIDE_FADE_OUT.length;
        for (int t = 0; t < len; t++) {
            // Weight t is sin(t·π/20): t=0 gives 0, so bin 0 is muted; t=5 gives about 0.707; t=9
            // gives about 0.988, so the weights never reach 1.
            SIDE_FADE_OUT[t] = (float)Math.sin(t * Math.PI / 2.0 / len);
        }
    }

    //endregion

    //region Public static methods

    public static float[] getSideFadeOut() {
        // Returns the shared array itself, so any write by a caller changes the weights for every
        // view.
        return SIDE_FADE_OUT;
    }

    //endregion

    //region Constructor section

    public GLBarsSpectrumView(final Context context) {
        super(context);

        // The default is 32 bars. Spacing is given in dp and converted here, as in the other
        // constructor.
        init(context, 32, AppFiles.dpToPx(2));
    }

    /**
     * Subclasses use this to choose the bar count; spacing arrives in dp and is converted to
     * pixels before init.
     */
    public GLBarsSpectrumView(final Context context, int barsCount, int spacing) {
        super(context);

        init(context, barsCount, AppFiles.dpToPx(spacing));
    }

    //endregion

    //region Fields

    private float mBarWidth;
    /**
     * onLayout may halve this until bars are at least 1 px wide; a renderer only takes the value
     * current when it is created.
     */
    private int mBarsCount;
    /**
     * Spacing in pixels, already converted from dp.
     */
    private int mSpacing;
    /**
     * Current render thread; null before the first surface and after the surface is destroyed.
     */
    private Renderer mRenderer;
    private SpectrumPipeline.SpectrumListener mSpectrumListener;
    /**
     * Reused for every update so no array is allocated per spectrum; its size matches the 256-bin
     * resolution assumed by Renderer.processSpectrum.
     */
    private float[] mSpectrumContainer = new float[256];
    private int mTintColor;
    /**
     * Cached preference value, so renderers created later get the same shader mode.
     */
    private boolean mUseAdvancedShaders;

    //endregion

    //region Private methods

    private void handleSpectrumUpdated() {
        Renderer renderer = mRenderer;
        // A stopped renderer's thread is exiting, so updates are dropped instead of waking it.
        if (renderer == null || Renderer.isStopped(renderer)) return;

        // processSpectrum changes this array in place (fade-out and treble boost), so it must be
        // refilled before each use.
        float[] container = mSpectrumContainer;
        SpectrumPipeline.copyOutputBands(container);
        SpectrumPipeline.toNormalizedLevels(container);
        Renderer.updateSpectrum(renderer, container);
    }

    private void init(Context context, int barsCount, int spacing) {
        // Non-opaque so that the SCREEN layer paint below composites the bars over whatever is
        // behind the view.
        setOpaque(false);
        setSurfaceTextureListener(this);

        // mRenderer is still null here, so this only reads the preference.
        updateSettings();

        Paint paint = new Paint();
        // SCREEN only brightens the content behind: black or transparent areas leave it unchanged,
        // and bright bars lighten it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        setLayerPaint(paint);

        mBarsCount = barsCount;
        mSpacing = spacing;
        // White until setTint supplies a themed color.
        mTintColor = Color.WHITE;
    }

    /**
     * The old thread is only signalled to stop, not joined. The new one gets geometry, tint and
     * shader mode before start() because layoutBars reads the geometry once when the loop begins.
     */
    private void recreateRenderer(SurfaceTexture surfaceTexture, int width, int height) {
        if (mRenderer != null) Renderer.stopRenderer(mRenderer);

        Rect padding = new Rect(
                getPaddingLeft(),
                getPaddingTop(),
                getPaddingRight(),
                getPaddingBottom()
        );
        mRenderer = new Renderer(surfaceTexture, width, height, padding, mBarsCount);
        // applyBarGeometry is only called here, so a later onLayout change reaches the screen only
        // through a new renderer.
        Renderer.setBarGeometry(mRenderer, mBarWidth, mSpacing);
        Renderer.setColor(mRenderer, mTintColor);
        Renderer.setAdvancedShaders(mRenderer, mUseAdvancedShaders);

        mRenderer.start();
    }

    private void updateSettings() {
        // Called from init and each time the window regains focus, so a preference changed
        // elsewhere is picked up on return.
        boolean advancedShaders = mUseAdvancedShaders = Preferences.getBoolean("visualization_shaders");
        if (mRenderer != null)
            Renderer.setAdvancedShaders(mRenderer, advancedShaders);
    }

    //endregion

    //region Lifecycle section

    @Override
    public void onActivityStart() {
        // Removing first keeps a repeated start from registering the view twice.
        if (mSpectrumListener != null)
            SpectrumPipeline.removeListener(mSpectrumListener);

        // The method reference makes a new listener object; it is stored so that this exact
        // instance can be removed later.
        SpectrumPipeline.addListener(mSpectrumListener = this::handleSpectrumUpdated);
    }

    @Override
    public void onActivityStop() {
        if (mSpectrumListener != null) {
            SpectrumPipeline.removeListener(mSpectrumListener);
            mSpectrumListener = null;
        }
    }

    //endregion

    //region TextureView overrides

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Content width and height inside the padding, which is where the bars go.
        float width = right - left - getPaddingLeft() - getPaddingRight();
        float height = bottom - top - getPaddingTop() - getPaddingBottom();

        // Nothing is recomputed when layout is unchanged or the content area is 1 px or less.
        if (!changed || width <= 1 || height <= 1) return;

        // Example: 100 px wide, 2 px spacing and 64 bars gives (100-126)/64 ≈ -0.41, so the count
        // drops to 32, which gives (100-62)/32 ≈ 1.19 and the loop ends.
        while (true) {
            // Setup bar width by taking out space needed for spacing between bar's
            mBarWidth =  (width - mSpacing * (mBarsCount - 1)) / (float)mBarsCount;

            // Check bar width for minimum required size and update number of possible bars
            if (mBarWidth < 1.f) {
                // Halving keeps power-of-two counts as divisors of 256, which the bin grouping in
                // processSpectrum relies on.
                mBarsCount /= 2;
            }
            else {
                break;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Re-reads the shader preference and forwards it to a running renderer.
        if (hasWindowFocus) updateSettings();

        postInvalidate();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Each new surface gets a fresh render thread and EGL context.
        recreateRenderer(surface, width, height);
        Log.info(TAG, "onSurfaceTextureAvailable");
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Framebuffer sizes and shader constants come from width and height at loop start, so a
        // resize needs a whole new renderer.
        recreateRenderer(surface, width, height);
        Log.info(TAG, "onSurfaceTextureSizeChanged");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Signals the loop to exit; the thread frees its own GL objects in run's finally block.
        if (mRenderer != null) Renderer.stopRenderer(mRenderer);

        mRenderer = null;

        Log.info(TAG, "onSurfaceTextureDestroyed");

        // True tells TextureView that the view releases the SurfaceTexture itself and no more
        // rendering happens into it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Only stores the reference; the EGL surface is created once in renderLoop, so this does
        // not rebind it.
        if (mRenderer != null) Renderer.setSurfaceTexture(mRenderer, surface);
    }

    //endregion

    //region TintUtils.TintListener methods

    @Override
    public void setTint(int color) {
        // A neutral tint gets no saturation, others 0.4. The result is kept so that a
        // renderer created later gets the same tint.
        mTintColor = TintUtils.isNeutral(color)
                ? TintUtils.withSaturationValue(color, 0, 0.8f)
                : TintUtils.withSaturationValue(color, 0.4f, 0.8f);

        // Without a renderer, the stored color is applied when recreateRenderer builds the next
        // one.
        if (mRenderer != null) {
            Renderer.setColor(mRenderer, mTintColor);
        }
    }

    //endregion

    //region Renderer class

    public static class Renderer extends Thread {

        //region Debug constants

        public static final String TAG = "GLSpectrumView:Renderer";

        //endregion

        //region Constructor section

        public Renderer(
                SurfaceTexture targetTexture,
                int width,
                int height,
                Rect padding,
                int barsCount
        ) {
            this.surfaceTexture = targetTexture;
            this.width = width;
            this.height = height;
            // viewWidth and viewHeight are the padded content size used for bar height and shader
            // constants; width and height are the full surface used for viewports and
            // framebuffers.
            viewWidth = width - padding.left - padding.right;
            viewHeight = height - padding.top - padding.bottom;
            this.padding = padding;
            this.barsCount = barsCount;
            // One quad per bar; auxDrawer's single quad is reused as the geometry for every
            // post-processing pass.
            barsDrawer = new BarBatch(barsCount);
            auxDrawer = new BarBatch(1);

            Log.info(TAG, "Renderer initialized");
        }

        //endregion

        //region Constants

        public static final float FRAME_TIME_DIVISOR = 6.25f;
        /**
         * Elapsed ms / 6.25 gives frameDelta. A 16 ms frame gives 2.56, so a bar drops 0.0384 per
         * frame and a level of 1.0 reaches zero in about 26 frames (0.42 s).
         */
        public static final float BAR_DECAY = 0.015f; // How much to decay a bar each frame
        public static final float PEAK_DECAY = 0.008f; // How much to decay a peak each frame
        /**
         * A peak stays put for this long after it was last raised, then falls 0.008·frameDelta per
         * frame (about 0.02 at 16 ms).
         */
        public static final long PEAK_HOLD_MS = 1000L; // how long to hold a peak

        //endregion

        //region Fields

        public final float viewWidth;
        public final float viewHeight;
        public final int width;
        public final int height;
        public final Rect padding;
        public final int barsCount;
        /**
         * dataLock guards levels, peaks, geometry, color and shader mode across the listener, UI
         * and render threads; frameLock is the monitor the loop waits on between frames.
         */
        public final Object dataLock = new Object();
        public final Object frameLock = new Object();
        public BarsProgram barsProgram;
        public TextureDrawProgram drawProgram;
        public BlurProgram blurProgram;
        public DownscaleProgram downscaleProgram;
        public TwoTextureProgram finalProgram;
        public BarBatch barsDrawer;
        public BarBatch auxDrawer;
        public EglCore eglCore;
        /**
         * All three arrays stay null until the first spectrum, then are allocated together under
         * dataLock.
         */
        public float[] barLevels;
        public float[] peakLevels;
        public long[] peakTimes;
        /**
         * RGBA components in 0..1, uploaded as a uniform on every draw.
         */
        public float[] color = new float[4];
        /**
         * Handle sets from FramebufferUtils; drawBars binds element 4 as its target, and
         * composeFinal takes elements 2 and 3 of finalFramebuffers.
         */
        public int[] mainBuffers;
        public int[] smallBuffersA;
        public int[] smallBuffersB;
        public int[] finalFramebuffers;
        /**
         * frameDirty is cleared at the start of each frame and set again by requestRedraw, or by
         * updateBarLevels while any bar or peak is above 0.01.
         */
        public volatile boolean stopped = false;
        public volatile boolean frameDirty = false;

        public int barSpacing;
        public float barWidth;
        public boolean advancedShaders = false;

        /**
         * Zero means no frame has run yet, which makes the first frameDelta exactly 1.
         */
        public long lastFrameTime = 0;
        public int frameCount = 0;
        public long lastFpsWindow = 0;

        /**
         * Volatile because the UI thread writes it while the render thread runs.
         */
        public volatile SurfaceTexture surfaceTexture;

        //endregion

        //region Public static methods

        public static boolean isStopped(Renderer renderer) {
            return renderer.stopped;
        }

        /**
         * Only signals; the caller does not wait for the thread to finish.
         */
        public static void stopRenderer(Renderer renderer) {
            renderer.signalStop();
        }

        public static void updateSpectrum(Renderer renderer, float[] buffer) {
            renderer.processSpectrum(buffer);
        }

        public static void setBarGeometry(Renderer renderer, float barWidth, int spacing) {
            renderer.applyBarGeometry(barWidth, spacing);
        }

        public static void setColor(Renderer renderer, int color) {
            renderer.applyColor(color);
        }

        public static void setAdvancedShaders(Renderer renderer, boolean advancedShaders) {
            renderer.applyAdvancedShaders(advancedShaders);
        }

        public static void setSurfaceTexture(Renderer renderer, SurfaceTexture texture) {
            renderer.applySurfaceTexture(texture);
        }

        //endregion

        //region Private methods

        public final void updateBarLevels() {
            long now = SystemClock.elapsedRealtime();
            long elapsedFpsTime = now - lastFpsWindow;
            // frameCount restarts at each one-second window.
            if (elapsedFpsTime >= 1000L) {
                frameCount = 0;
                lastFpsWindow = now;
            }

            frameCount++;
            long elapsed = now - lastFrameTime;
            // Elapsed time covers any idle wait too: after 500 ms blocked on frameLock, frameDelta
            // is 80 and every bar drops 1.2, clearing it at once.
            float frameDelta = lastFrameTime == 0 ? 1f : elapsed / FRAME_TIME_DIVISOR;
            lastFrameTime = now;

            // Holding dataLock makes processSpectrum wait, so levels cannot change mid-draw.
            // Before the first spectrum nothing is drawn, but the loop still swaps buffers.
            synchronized (dataLock) {
                if (barLevels == null) return;
                // Drawing before decaying shows a freshly raised level at full height for one
                // frame.
                drawFrame();

                float[] levels = barLevels;
                float[] peaks = peakLevels;
                long[] times = peakTimes;
                int levelsCount = levels.length;

                for (int barIndex = 0; barIndex < levelsCount; barIndex++) {
                    levels[barIndex] -= BAR_DECAY * frameDelta;
                    // Values at 0.01 or below snap to zero and stop marking the frame dirty; once
                    // all bars and peaks are zero, the loop goes idle.
                    if (levels[barIndex] <= 0.01f) {
                        levels[barIndex] = 0;
                    } else {
                        frameDirty = true;
                    }

                    // The peak is frozen until PEAK_HOLD_MS has passed since processSpectrum last
                    // raised it.
                    if (now - times[barIndex] > PEAK_HOLD_MS) {
                        peaks[barIndex] -= PEAK_DECAY * frameDelta;
                    }
                    if (peaks[barIndex] <= 0.01f) {
                        peaks[barIndex] = 0;
                    } else {
                        frameDirty = true;
                    }
                }
            }
        }

        public final void drawFrame() {
            // Simple mode draws the bars straight into finalFramebuffers with alpha blending and
            // skips every post-processing pass.
            if (!advancedShaders) {
                if (!GLES20.glIsEnabled(GLES20.GL_BLEND)) {
                    GLES20.glEnable(GLES20.GL_BLEND);
                }
                drawBars(finalFramebuffers);
                return;
            }

            // Blending is off so bar pixels are written as-is into mainBuffers; the final pass
            // turns it back on.
            GLES20.glDisable(GLES20.GL_BLEND);
            drawBars(mainBuffers);

            // Перый проход - downscale
            auxDrawer.activateUnit(0);
            GLES20.glUseProgram(downscaleProgram.handle.id);
            // Downscale reads the full-size bars and writes into the 1/8-size smallBuffersA.
            auxDrawer.bindTexture(0, mainBuffers);

            FramebufferUtils.runPass(mainBuffers, auxDrawer,
                    downscaleProgram.sourceLocation,
                    downscaleProgram.positionLocation,
                    downscaleProgram.levelLocation,
                    smallBuffersA
            );

            // Второй проход - blur pass
            GLES20.glUseProgram(blurProgram.handle.id);
            // Direction (1,0) blurs along x from A into B; the next pass uses (0,1) along y from B
            // back into A, so A holds the glow.
            GLES20.glUniform2f(blurProgram.directionLocation, 1f, 0f);
            auxDrawer.bindTexture(0, smallBuffersA);
            FramebufferUtils.runPass(smallBuffersA, auxDrawer,
                    blurProgram.sourceLocation,
                    blurProgram.positionLocation,
                    blurProgram.levelLocation,
                    smallBuffersB
            );

            // Третий проход - blur pass 2
            GLES20.glUniform2f(this.blurProgram.directionLocation, 0f, 1f);
            auxDrawer.bindTexture(0, smallBuffersB);
            FramebufferUtils.runPass(smallBuffersB, auxDrawer,
                    blurProgram.sourceLocation,
                    blurProgram.positionLocation,
                    blurProgram.levelLocation,
                    smallBuffersA
            );

            // Последний проход, все соединяем
            TwoTextureProgram finalProgram = this.finalProgram;
            GLES20.glUseProgram(finalProgram.handle.id);
            auxDrawer.bindTexture(0, smallBuffersA);
            // The final program samples both the blurred glow (A) and the sharp bars (main) to
            // compose them into finalFramebuffers.
            auxDrawer.bindSecondaryTexture(0, mainBuffers);
            // Left enabled after this frame; the advanced path disables it again at the start of
            // its next frame.
            GLES20.glEnable(GLES20.GL_BLEND);
            FramebufferUtils.composeFinal(
                    smallBuffersA,
                    mainBuffers,
                    auxDrawer,
                    finalProgram.sourceALocation,
                    finalProgram.sourceBLocation,
                    finalProgram.positionLocation,
                    finalProgram.levelLocation,
                    finalProgram.texCoordBLocation,
                    finalFramebuffers,
                    finalFramebuffers[2],
                    finalFramebuffers[3]
            );
        }

        public final void drawBars(int[] buffers) {
            // Binds element 4 as the target and clears it before drawing; the viewport is the full
            // surface, not the padded area.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, buffers[4]);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glViewport(0, 0, width, height);
            GlUtils.checkGlError("clear_color_buffer_bars");

            // Рисуем бары
            GLES20.glUseProgram(barsProgram.handle.id);
            // Color is uploaded every frame, so applyColor takes effect on the next draw.
            GLES20.glUniform4fv(barsProgram.colorLocation, 1, color, 0);
            BarBatch drawer = barsDrawer;
            // Runs under dataLock (taken by updateBarLevels), so the arrays handed over match each
            // other.
            drawer.setLevels(barLevels, peakLevels);
            drawer.draw(barsProgram.positionLocation, barsProgram.levelLocation, -1, barsProgram.tintLocation);
        }

        public final void renderLoop() {
            // The EGL surface is bound to the SurfaceTexture held at this moment and is never
            // rebuilt during the loop.
            eglCore = GlUtils.createEglCore(surfaceTexture);
            // Content size and bottom padding are baked into the shader source, which is another
            // reason a resize needs a new renderer.
            String barFSSource = ShaderLoader.load("SimpleBarsFS", viewWidth, viewHeight, padding.bottom);
            int barFSHandle = GlUtils.createProgram(ShaderLoader.load("PassThrough2DVS"), barFSSource);
            barsProgram = new BarsProgram(barFSHandle);

            // Blur targets are 1/8 size with integer division, e.g. 1080×400 gives 135×50.
            smallBuffersA = FramebufferUtils.createFramebufferSet(width / 8, height / 8);
            GlUtils.checkGlError("FBO1_creation");
            smallBuffersB = FramebufferUtils.createFramebufferSet(width / 8,height / 8);
            GlUtils.checkGlError("FBO2_creation");
            mainBuffers = FramebufferUtils.createFramebufferSet(width, height);
            GlUtils.checkGlError("FBOFinal_creation");
            finalFramebuffers = FramebufferUtils.createFinalFramebufferSet(width, height);

            String textureDrawFS = ShaderLoader.load("TextureDrawFS", smallBuffersA[0], smallBuffersA[1]);
            int textureDrawProgram = GlUtils.createProgram(ShaderLoader.load("PassThrough2DVS"), textureDrawFS);
            drawProgram = new TextureDrawProgram(textureDrawProgram);

            String textureBlurFS = ShaderLoader.load("TextureBlurFS", smallBuffersA[0], smallBuffersA[1]);
            int textureBlurProgram = GlUtils.createProgram(ShaderLoader.load("PassThrough2DVS"), textureBlurFS);
            blurProgram = new BlurProgram(textureBlurProgram);

            // The downscale shader gets one full-size texel as 1/width and 1/height.
            String textureDownscaleFS = ShaderLoader.load("TextureDownscaleFS", smallBuffersA[0], smallBuffersA[1], 1f / width, 1f / height);
            int textureDownscaleProgram = GlUtils.createProgram(ShaderLoader.load("PassThrough2DVS"), textureDownscaleFS);
            downscaleProgram = new DownscaleProgram(textureDownscaleProgram);

            String twoTexVS = ShaderLoader.load("PassThrough2DTwoTexVS");
            String twoTexFS = ShaderLoader.load("TwoTextureDrawFS");
            this.finalProgram = new TwoTextureProgram(GlUtils.createProgram(twoTexVS, twoTexFS));

            // Plain alpha blending, used wherever GL_BLEND is enabled.
            GLES20.glBlendFunc(
                    GLES20.GL_SRC_ALPHA,
                    GLES20.GL_ONE_MINUS_SRC_ALPHA
            );

            // Run once, using the geometry that was set before start().
            layoutBars();

            while (!stopped) {
                long frameStart = SystemClock.elapsedRealtime();
                // The context is made current for each frame and released after the swap.
                GlUtils.makeCurrent(eglCore);
                // Cleared before updateBarLevels, so only this frame's decay or a new
                // requestRedraw keeps the loop running.
                frameDirty = false;
                updateBarLevels();
                boolean swapped = eglCore.egl.eglSwapBuffers(eglCore.display, eglCore.surface);
                if (!swapped) {
                    Log.info(TAG, "cannot swap buffers!");
                }
                GlUtils.releaseCurrent(eglCore);
                // Caps the rate near 60 fps: a frame that took 5 ms is followed by an 11 ms sleep;
                // a frame over 16 ms gets no sleep.
                long frameDuration = 16L;
                long elapsed = SystemClock.elapsedRealtime() - frameStart;
                try {
                    sleep(Math.max(0, frameDuration - elapsed));
                } catch (InterruptedException ignored) {
                }

                // Sleep until new data arrives or the renderer is stopped
                synchronized (frameLock) {
                    // The loop guards against spurious wakeups; requestRedraw and signalStop both
                    // set their flag before notifying under frameLock.
                    while (!frameDirty && !stopped) {
                        try {
                            frameLock.wait();
                        } catch (InterruptedException ignored) {
                            // Ignore
                        }
                    }
                }
            }
        }

        public final void signalStop() {
            // Set before the notify so the woken loop sees it and leaves; run's finally block then
            // frees GL resources.
            stopped = true;
            synchronized (frameLock) {
                frameLock.notify();
            }
        }

        /**
         * Lays bars out left to right from padding.left, each step = barWidth + barSpacing; every
         * quad spans the full content height upward from padding.bottom. Example: width 10,
         * spacing 2 and left padding 4 give left edges 4, 16, 28.
         */
        public final void layoutBars() {
            BarBatch drawer = barsDrawer;
            float bottom = padding.bottom;
            int count = barsCount;
            float step = barWidth + barSpacing;
            float currentX = padding.left;
            float barHeight = viewHeight;
            float left;
            float top;
            float right;
            float bottomEdge;
            for (int index = 0; index < count; index++) {
                left = currentX;
                top = bottom + barHeight;
                right = left + barWidth;
                bottomEdge = bottom;
                drawer.setBar(index, left, top, right, bottomEdge, width, height);
                currentX += step;
            }
        }

        /**
         * Runs on the spectrum listener's thread and modifies the buffer in place before folding
         * it into bar levels.
         */
        public final void processSpectrum(float[] buffer) {
            // Allocated when the first spectrum arrives. updateBarLevels draws nothing until then;
            // the lock keeps it from seeing barLevels before peakLevels and peakTimes.
            synchronized (dataLock) {
                if (barLevels == null) {
                    barLevels = new float[barsCount];
                    peakLevels = new float[barsCount];
                    peakTimes = new long[barsCount];
                }
            }

            // Timestamp for the peak hold checked in updateBarLevels.
            long time = SystemClock.elapsedRealtime();

            float[] levels = barLevels;
            float[] peaks = peakLevels;
            long[] times = peakTimes;

            // Assumes a 256-entry buffer; step is the bins per bar, e.g. 32 bars give 8 bins each
            // and 256 bars give 1 each.
            int resolution = 256;
            int step = resolution / barsCount;
            int fadeOutSize = GLBarsSpectrumView.getSideFadeOut().length;
            float[] fadeOut = GLBarsSpectrumView.getSideFadeOut();

            // Fade out bars on the left
            for (int t = 0; t < fadeOutSize; t++) {
                buffer[t] *= fadeOut[t];
            }

            // Increase treble
            for (int i = 0; i < buffer.length; i++) {
                // Boost factor is 1 + 1.35·p^1.7: 1.0 at bin 0, about 1.42 at bin 128 (p = 0.5),
                // about 2.34 at bin 255.
                float progress = (float)i / (float)buffer.length;

                // Apply exponential curve to treble boost
                buffer[i] *= 1 + 1.35f * (float)Math.pow(progress, 1.7);
            }

            // Raised under the lock that updateBarLevels holds while it decays and draws them.
            synchronized (dataLock) {
                // Each bar takes the maximum of its bins. Levels and peaks are only raised here;
                // lowering is left to the decay in updateBarLevels.
                for (int barIndex = 0, spectrumIndex = 0; spectrumIndex < resolution; spectrumIndex += step, barIndex++) {
                    float peak = 0;
                    for (int pos = 0; pos < step; pos++) {
                        float value = buffer[spectrumIndex + pos];
                        if (peak < value) peak = value;
                    }
                    if (peak > levels[barIndex]) {
                        levels[barIndex] = peak;
                    }
                    if (peak > peaks[barIndex]) {
                        peaks[barIndex] = peak;
                        // Raising a peak restarts its hold time.
                        times[barIndex] = time;
                    }
                }
            }

            // Wakes the render loop if it is waiting for data.
            requestRedraw();
        }

        public final void applyBarGeometry(float width, int spacing) {
            synchronized (dataLock) {
                // Spacing is clamped when it is not narrower than a bar; the cast binds before the
                // division, so width 3.7 gives 3/2 = 1 and width 1.5 gives 0.
                if (spacing >= width) spacing = (int)width / 2;
                barWidth = width;
                barSpacing = spacing;
                requestRedraw();
            }
        }

        public final void applyColor(int color) {
            synchronized (dataLock) {
                // Splits the packed ARGB int into 0..1 floats for glUniform4fv.
                this.color[0] = Color.red(color) / 255.f;
                this.color[1] = Color.green(color) / 255.f;
                this.color[2] = Color.blue(color) / 255.f;
                this.color[3] = Color.alpha(color) / 255.f;
                requestRedraw();
            }
        }

        public final void requestRedraw() {
            // Set before the notify so the loop, checking under frameLock, does not go back to
            // waiting.
            frameDirty = true;
            synchronized (frameLock) {
                frameLock.notify();
            }
        }

        public final void applyAdvancedShaders(boolean advancedShaders) {
            synchronized (dataLock) {
                // Read by drawFrame on the next frame; no GL state changes here.
                this.advancedShaders = advancedShaders;
            }
        }

        public final void applySurfaceTexture(SurfaceTexture surfaceTexture) {
            this.surfaceTexture = surfaceTexture;
        }

        //endregion

        //region Thread overrides

        @Override
        public void run() {
            // A renderer stopped before its thread ran exits without creating an EGL context.
            if (stopped) return;

            try {
                renderLoop();
            }
            catch (Throwable t) {
                // Any failure ends the loop; finally then frees whatever was created before it,
                // which is why each release checks for null.
                Log.error(TAG, "Unable to handle OpenGL properly", t);
            }
            finally {
                if (barsProgram != null) barsProgram.handle.release();
                if (drawProgram != null) drawProgram.handle.release();
                if (blurProgram != null) blurProgram.handle.release();
                if (downscaleProgram != null) downscaleProgram.handle.release();
                if (finalProgram != null) finalProgram.handle.release();
                if (smallBuffersA != null) FramebufferUtils.deleteFramebufferSet(smallBuffersA);
                if (smallBuffersB != null) FramebufferUtils.deleteFramebufferSet(smallBuffersB);
                if (mainBuffers != null) FramebufferUtils.deleteFramebufferSet(mainBuffers);
                if (eglCore != null) {
                    try {
                        // A failing release is logged so it cannot hide the original error.
                        eglCore.release();
                    }
                    catch (Throwable t) {
                        Log.error(TAG, "Unable to dispose EglCore", t);
                    }
                }
            }
        }

        //endregion
    }

    //endregion
}
