/*
 * Abstract base for bar spectrum views: subclasses choose how many bands each bar covers and the
 * gap between bars. It subscribes to SpectrumPipeline in onActivityStart and unsubscribes in
 * onActivityStop, driven by the VisualsSwitchContainer lifecycle. Each update fades the first 16
 * bands in with a sine ramp, boosts higher bands, and takes the maximum of each group. Updates
 * only raise bars and peaks; drawBars lowers both at their own speeds, so bars decay smoothly
 * between updates. The cache bitmap covers the padded content area and is drawn at the padding
 * offset.
 */
package ru.ixtelor.dubsteponline.controls.visuals;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.SystemClock;
import android.view.View;

import unnamed.AppFiles;
import androidx.annotation.Keep;
import unnamed.SpectrumPipeline;
import unnamed.TintUtils;

@Keep
public abstract class MainBarsSpectrumView extends View implements
                                                           TintUtils.TintListener,
                                                           VisualsSwitchContainer.LifecycleHandler {
    /**
     * A peak stays put this many milliseconds after its last raise before it falls.
     */
    private static final long  LIMITS_FALL_DELAY = 1000;
    private static final float LIMITS_FALL_SPEED = 0.01f;
    /**
     * Drop per 60 fps frame as a fraction of the height. Bars fall twice as fast as peaks.
     */
    private static final float BARS_FALL_SPEED = 0.02f;
    private static final float ONE_FRAME_TIME = 1000f / 60f;

    /**
     * Bands per bar. It must divide 256 so the grouping loop's i + j stays in range; a step of 16
     * gives 16 bars.
     */
    private int mBarsStep;
    private int mBarsCount;

    private float[] mSpectrumContainer = new float[256];
    private float[] mBars;
    private float[] mBarsLimits;
    private long[] mBarsLimitsTimes;

    private Paint mBarPaint;
    private Paint mLinePaint;
    private Paint mMaskGradientPaint;
    private Bitmap mCache;
    private Canvas mCacheCanvas;
    private float mSpacing;
    private float mBarWidth;
    private SpectrumPipeline.SpectrumListener mSpectrumListener;

    private long mLastUpdateTime = 0;
    private long mLastDrawTime = 0;


    /**
     * Count, step and spacing are set before init because init sizes the bar arrays from
     * mBarsCount.
     */
    public MainBarsSpectrumView(Context context, int barsStep, float spacing) {
        super(context);

        mBarsCount  = 256 / barsStep;
        mBarsStep   = barsStep;
        mSpacing    = spacing;

        init(context);
    }

    public static void notifySpectrumUpdated(MainBarsSpectrumView view) {
        view.handleSpectrumUpdated();
    }

    private void drawBars() {
        long curTime = SystemClock.elapsedRealtime();
        // Converts the time since the last draw into 60 fps frames; the first draw counts as one
        // frame.
        float frames = mLastDrawTime == 0 ? 1 : (float)(curTime - mLastDrawTime) / ONE_FRAME_TIME;

        mLastDrawTime = curTime;

        Canvas canvas = mCacheCanvas;

        // Clears the previous frame out of the reused cache. The save lets the per-bar
        // translations be undone before the mask is drawn.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.save();

        final int width = canvas.getWidth();
        final int height = canvas.getHeight();
        final float barWidth = mBarWidth;
        final float spacing = mSpacing;
        final float[] bars = mBars;
        final float[] barsLimit = mBarsLimits;
        final long[] barsLimitsTimes = mBarsLimitsTimes;
        final int barsCount = mBarsCount;
        final Paint barPaint = mBarPaint;
        final Paint linePaint = mLinePaint;

        boolean needContinueFalling = false;

        for (int i = 0; i < barsCount; i++) {
            final float yLimit = height - barsLimit[i] * height;

            canvas.drawRect(0, height - bars[i] * height, barWidth, height, barPaint);
            canvas.drawLine(0, yLimit, barWidth, yLimit, linePaint);
            canvas.translate(barWidth + spacing, 0);

            // A bar drops 0.02 per frame. At 60 fps, a bar at 0.5 reaches 0.3 after 10 frames; at
            // 0.01 or below it snaps to zero.
            if ((bars[i] -= BARS_FALL_SPEED * frames) > 0.01f) {
                needContinueFalling = true;
            }
            else {
                bars[i] = 0;
            }

            // A peak starts falling only once a full second has passed since it was last raised.
            if (curTime - barsLimitsTimes[i] > LIMITS_FALL_DELAY) {
                barsLimit[i] -= LIMITS_FALL_SPEED * frames;
            }
            if (barsLimit[i] > 0.01f) {
                needContinueFalling = true;
            }
            else {
                barsLimit[i] = 0;
            }
        }

        canvas.restore();
        // DST_IN mask: the bars fade from fully visible at one fifth of the height to transparent
        // at the bottom.
        canvas.drawRect(0, 0, width, height, mMaskGradientPaint);

        if (needContinueFalling) {
            invalidate();
        }
    }

    private void handleSpectrumUpdated() {
        long curTime = SystemClock.elapsedRealtime();

        // Callbacks arriving less than 20 ms after the last accepted one are ignored.
        if (curTime - mLastUpdateTime < 20) {
            return;
        }

        mLastUpdateTime = curTime;

        float[] spectrom = mSpectrumContainer;
        float[] bars = mBars;
        float[] barsLimits = mBarsLimits;
        final long[] barsLimitsTimes = mBarsLimitsTimes;
        final int step = mBarsStep;

        SpectrumPipeline.copyOutputBands(spectrom);
        SpectrumPipeline.toNormalizedLevels(spectrom);

        // The first 16 bands are multiplied by the sine ramp and the rest stay unchanged, so the
        // lowest bands start near zero.
        for (int i = 0; i < spectrom.length; i++) {
            final float weight = SIDE_FADE_OUT.length <= i ? 1.0f : SIDE_FADE_OUT[i];
            spectrom[i] *= weight;
        }

        // The gain rises with band position: 1.0 at band 0, about 1.42 at band 128 (1 + 1.35 *
        // 0.5^1.7) and close to 2.35 at the last band.
        for (int i = 0; i < spectrom.length; i++) {
            final float k = (float)i / spectrom.length;
            spectrom[i] *= (1.0f + 1.35f * (float)Math.pow(k, 1.7));
        }


        boolean needUpdate = false;

        // i walks the bands in steps of step and k counts bars. With step 8, bar 2 takes the
        // maximum of bands 16 to 23.
        for (int i = 0, k = 0; i < spectrom.length; i += step, k++) {
            float max = 0;
            for (int j = 0; j < step; j++) {
                final float curr = spectrom[i + j];
                if (max < curr) {
                    max = curr;
                }
            }
            // Bars only jump up here and fall in drawBars, so a quieter update leaves a bar
            // falling rather than cutting it short.
            if (max > bars[k]) {
                needUpdate = true;
                bars[k] = max;
            }
            // A raised peak restarts its one-second hold.
            if (max > barsLimits[k]) {
                needUpdate = true;
                barsLimits[k] = max;
                barsLimitsTimes[k] = curTime;
            }
        }

        // Only a rise needs a redraw. Falling values already keep drawBars invalidating itself.
        if (needUpdate) {
            invalidate();
        }
    }

    private void init(Context context) {
        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(isInEditMode() ? 1.5f : AppFiles.dp(1.5f));

        mBarPaint = new Paint();
        mBarPaint.setStyle(Paint.Style.FILL);

        mMaskGradientPaint = new Paint();
        mMaskGradientPaint.setStyle(Paint.Style.FILL);
        mMaskGradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // Arrays are sized from mBarsCount, which the constructor sets before calling init.
        mBars = new float[mBarsCount];
        mBarsLimits = new float[mBarsCount];
        mBarsLimitsTimes = new long[mBarsCount];
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        drawBars();
        // The cache covers only the content area, so it is placed at the left and top padding.
        canvas.drawBitmap(mCache, getPaddingLeft(), getPaddingTop(), null);
    }

    /**
     * Subscribes to the pipeline, first replacing any listener left over from an earlier start.
     */
    @Override
    public void onActivityStart() {
        if (mSpectrumListener != null) {
            SpectrumPipeline.removeListener(mSpectrumListener);
        }

        SpectrumPipeline.addListener(mSpectrumListener = new SpectrumPipeline.SpectrumListener() {
            @Override
            public void onSpectrumReady() {
                MainBarsSpectrumView.notifySpectrumUpdated(MainBarsSpectrumView.this);
            }
        });
    }

    @Override
    public void onActivityStop() {
        // Clearing the field lets the next start skip the removal step.
        if (mSpectrumListener != null) {
            SpectrumPipeline.removeListener(mSpectrumListener);
            mSpectrumListener = null;
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            final int width = right - left;

            if (width <= 0) return;

            final int height = bottom - top;

            if (height <= 0) return;

            if (mCache != null) {
                mCache.recycle();
            }

            // The bitmap, mask and bar width all use the size inside the padding.
            final int maskWidth = width - getPaddingLeft() - getPaddingRight();
            final int maskHeight = height - getPaddingBottom() - getPaddingTop();

            mCache = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
            mCacheCanvas = new Canvas(mCache);

            // The mask is opaque at one fifth of the height. Its alpha falls to about 56% a
            // quarter of the way down the gradient, about 25% at 55%, and zero at the bottom.
            mMaskGradientPaint.setShader(new LinearGradient(
                    maskWidth / 2f, maskHeight / 5.0f,
                    maskWidth / 2f, (float) maskHeight,
                    new int[] { 0xFFFFFFFF, 0x8FFFFFFF, 0x3FFFFFFF, 0x00FFFFFF},
                    new float[]{0.00f, 0.25f, 0.55f, 1.00f},
                    Shader.TileMode.CLAMP
            ));

            // For the 16-bar subclass, with a content width of 1000 px and spacing of 9 px: (1000
            // - 15 * 9) / 16 ≈ 54.06 px per bar.
            mBarWidth = (maskWidth - (mSpacing * (mBarsCount - 1))) / (float)mBarsCount;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Requests a redraw whenever window focus changes.
        postInvalidate();
    }

    @Override
    public void setTint(int newTint) {
        // Neutral tints are drawn with saturation 0 at value 0.8; other tints get saturation 0.4.
        if (TintUtils.isNeutral(newTint)) {
            mLinePaint.setColor(TintUtils.withSaturationValue(newTint, 0, 0.80f));
            mBarPaint.setColor(TintUtils.withSaturationValue(newTint, 0, 0.80f));

        }
        else {
            mLinePaint.setColor(TintUtils.withSaturationValue(newTint, 0.40f, 0.80f));
            mBarPaint.setColor(TintUtils.withSaturationValue(newTint, 0.40f, 0.80f));
        }
        invalidate();
    }

    /**
     * Fade-in weights for the lowest bands: sin(i * π / 32), so entry 0 is 0, entry 8 is about
     * 0.707 and entry 15 is about 0.995.
     */
    private final static float[] SIDE_FADE_OUT;

    static {
        SIDE_FADE_OUT = new float[16];

        final int n = SIDE_FADE_OUT.length;

        for (int i = 0; i < n; i++) {
            SIDE_FADE_OUT[i] = (float)Math.sin((i * Math.PI) / 2.0 / n);
        }
    }
}
