/*
 * Draws the audio spectrum as 128 bars, each with a peak line, into an offscreen bitmap and then
 * copies that bitmap onto the view. While the view is attached to a window it listens to
 * SpectrumPipeline. Each callback, limited to one per 20 ms, loads 256 normalized bands, keeps the
 * larger value of each adjacent pair, raises peaks and records when, then invalidates. Each draw
 * runs drawBars, which lowers peaks held for more than a second and keeps requesting redraws while
 * any bar or peak is above 0.01. onLayout must run before drawing because it creates the bitmap,
 * its canvas, the mask gradient and the bar width.
 */
package ru.ixtelor.dubsteponline.controls.visuals;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import unnamed.AppFiles;
import androidx.annotation.Keep;
import unnamed.SpectrumPipeline;
import unnamed.TintUtils;

@Keep
public class MainBarsPureSpectrumView extends View implements TintUtils.TintListener {
    /**
     * A peak line stays put for this many milliseconds after its last raise before it starts to
     * drop.
     */
    private static final long LIMITS_FALL_DELAY = 1000;
    /**
     * Peak drop per 60 fps frame, as a fraction of the view height.
     */
    private static final float LIMITS_FALL_SPEED = 0.008f;
    private static final float BARS_FALL_SPEED = 0.013f;
    /**
     * Fall speeds are per 60 fps frame. frames scales them by the real time since the last draw:
     * 33 ms gives frames ≈ 2, so a peak line drops 0.016 instead of 0.008.
     */
    private static final float ONE_FRAME_TIME = 1000f / 60f;

    /**
     * Each bar stands for this many adjacent bands, so 256 bands make 128 bars.
     */
    private final int BARS_STEP = 2;
    private final int BARS_COUNT = 256 / BARS_STEP;

    /**
     * Filled by SpectrumPipeline on each update. Its length must be a multiple of BARS_STEP so
     * that the grouping loop's i + j stays inside the array.
     */
    private float[] mSpectrumContainer = new float[256];
    /**
     * Heights are fractions of the view height: 0 draws nothing and 1 reaches the top edge.
     */
    private float[] mBars = new float[BARS_COUNT];
    private float[] mBarsLimits = new float[BARS_COUNT];
    /**
     * elapsedRealtime of each peak's last raise, which starts its hold delay.
     */
    private long[] mBarsLimitsTimes = new long[BARS_COUNT];

    private Paint mBarPaint;
    private Paint mLinePaint;
    private Paint mMaskGradientPaint;
    private Bitmap mCache;
    private Canvas mCacheCanvas;
    private float mSpacing;
    private float mBarWidth;
    private SpectrumPipeline.SpectrumListener mSpectrumListener;

    /**
     * Time of the last accepted spectrum callback, used for the 20 ms throttle.
     */
    private long mLastUpdateTime = 0;
    /**
     * Zero means nothing has been drawn yet, so the first frame counts as exactly one frame.
     */
    private long mLastDrawTime = 0;


    public MainBarsPureSpectrumView(Context context) {
        super(context);
        init(context);
    }

    public MainBarsPureSpectrumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MainBarsPureSpectrumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MainBarsPureSpectrumView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Entry point for the pipeline listener; it forwards to the given view's private update.
     */
    public static void notifySpectrumUpdated(MainBarsPureSpectrumView view) {
        view.handleSpectrumUpdated();
    }

    private void drawBars() {
        long curTime = SystemClock.elapsedRealtime();
        float frames = mLastDrawTime == 0 ? 1 : (float)(curTime - mLastDrawTime) / ONE_FRAME_TIME;

        mLastDrawTime = curTime;

        Canvas canvas = mCacheCanvas;

        // The cache keeps the previous frame, so it is cleared before the new bars are painted.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Saved so the per-bar translations can be undone before the mask covers the whole bitmap.
        canvas.save();

        final int width = canvas.getWidth();
        final int height = canvas.getHeight();
        final float barWidth = mBarWidth;
        final float spacing = mSpacing;
        final float[] bars = mBars;
        final float[] barsLimit = mBarsLimits;
        final long[] barsLimitsTimes = mBarsLimitsTimes;
        final Paint barPaint = mBarPaint;
        final Paint linePaint = mLinePaint;

        boolean needContinueFalling = false;

        for (int i = 0; i < BARS_COUNT; i++) {
            // Converts a level to a y coordinate measured from the top. With height 200, a peak of
            // 0.25 gives y = 150.
            final float yLimit = height - barsLimit[i] * height;

            canvas.drawRect(0, height - bars[i] * height, barWidth, height, barPaint);
            canvas.drawLine(0, yLimit, barWidth, yLimit, linePaint);
            // Moves the origin one slot right, so bar i lands at x = i * (barWidth + spacing).
            canvas.translate(barWidth + spacing, 0);

            // Bars show the spectrum as is; only the limit lines fall
            if (bars[i] > 0.01f) {
                needContinueFalling = true;
            }
            else {
                bars[i] = 0;
            }

            // With a peak raised at 5000 ms, a draw at 5800 leaves it in place and a draw at 6100
            // lowers it.
            if (curTime - barsLimitsTimes[i] > LIMITS_FALL_DELAY) {
                barsLimit[i] -= LIMITS_FALL_SPEED * frames;
            }
            // Snapping tiny peaks to zero lets the redraw loop stop once everything has fallen.
            if (barsLimit[i] > 0.01f) {
                needContinueFalling = true;
            }
            else {
                barsLimit[i] = 0;
            }
        }

        canvas.restore();
        // The DST_IN mask scales the painted bars by the gradient's alpha: fully visible down to a
        // third of the height, then fading out toward the bottom.
        canvas.drawRect(0, 0, width, height, mMaskGradientPaint);

        // Requests another dispatchDraw, so peaks keep falling even when no new spectrum arrives.
        if (needContinueFalling) {
            invalidate();
        }
    }

    private void handleSpectrumUpdated() {
        long curTime = SystemClock.elapsedRealtime();

        // Callbacks that arrive less than 20 ms after the last accepted one are dropped.
        if (curTime - mLastUpdateTime < 20) {
            return;
        }

        mLastUpdateTime = curTime;

        float[] spectrom = mSpectrumContainer;
        float[] bars = mBars;
        float[] barsLimits = mBarsLimits;
        final long[] barsLimitsTimes = mBarsLimitsTimes;

        SpectrumPipeline.copyOutputBands(spectrom);
        // Converts the copied bands in place before they are grouped.
        SpectrumPipeline.toNormalizedLevels(spectrom);

        // i walks the bands in steps of two and k counts bars. Bar 3, for example, takes the
        // larger of bands 6 and 7.
        for (int i = 0, k = 0; i < spectrom.length; i += BARS_STEP, k++) {
            float max = 0;
            for (int j = 0; j < BARS_STEP; j++) {
                final float curr = spectrom[i + j];
                if (max < curr) {
                    max = curr;
                }
            }
            bars[k] = max;
            // Peaks only rise here and are lowered in drawBars. Each raise resets the one-second
            // hold.
            if (max > barsLimits[k]) {
                barsLimits[k] = max;
                barsLimitsTimes[k] = curTime;
            }
        }

        invalidate();
    }


    private void init(Context context) {
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStyle(Paint.Style.STROKE);
        // In the layout editor the stroke is 1.5 raw pixels instead of going through AppFiles.dp.
        mLinePaint.setStrokeWidth(isInEditMode() ? 1.5f : AppFiles.dp(1.5f));

        mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBarPaint.setStyle(Paint.Style.FILL);

        mMaskGradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMaskGradientPaint.setStyle(Paint.Style.FILL);
        // DST_IN keeps what is already in the cache and multiplies it by this paint's alpha.
        mMaskGradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // With no gap between bars, each bar is exactly width / 128 wide.
        mSpacing      = 0;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Refreshes the cache before copying it. This relies on onLayout having already created
        // mCache and mCacheCanvas.
        drawBars();
        canvas.drawBitmap(mCache, 0, 0, null);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The layout editor gets no pipeline subscription.
        if (isInEditMode()) {
            return;
        }

        // Removes any earlier listener so that a second attach does not leave it registered next
        // to the new one.
        if (mSpectrumListener != null) {
            SpectrumPipeline.removeListener(mSpectrumListener);
        }

        SpectrumPipeline.addListener(mSpectrumListener = new SpectrumPipeline.SpectrumListener() {
            @Override
            public void onSpectrumReady() {
                MainBarsPureSpectrumView.notifySpectrumUpdated(MainBarsPureSpectrumView.this);
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (isInEditMode()) return;

        // Clearing the field lets the next attach skip the removal step.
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
            final int height = bottom - top;

            // A zero-sized layout keeps the previous bitmap and bar width.
            if (width <= 0 || height <= 0) return;

            if (mCache != null) {
                // Frees the old bitmap's pixels before it is replaced with one of the new size.
                mCache.recycle();
            }

            mCache = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mCacheCanvas = new Canvas(mCache);

            // Vertical gradient from opaque at one third of the height to transparent at the
            // bottom. CLAMP keeps everything above that point opaque.
            mMaskGradientPaint.setShader(new LinearGradient(
                    width / 2f, height / 3f,
                    width / 2f, (float) height,
                    0xFFFFFFFF, 0x00000000,
                    Shader.TileMode.CLAMP
            ));

            // With width 1080 and no spacing, each bar is 1080 / 128 = 8.4375 px wide.
            mBarWidth     = (width - (mSpacing * (BARS_COUNT - 1))) / (float)BARS_COUNT;
        }
    }

    @Override
    public void setTint(int newTint) {
        // Neutral tints are drawn with saturation 0 at value 0.7; other tints get saturation 0.4.
        // Bars and lines share one color.
        if (TintUtils.isNeutral(newTint)) {
            mLinePaint.setColor(TintUtils.withSaturationValue(newTint, 0, 0.7f));
            mBarPaint.setColor(TintUtils.withSaturationValue(newTint, 0, 0.7f));

        }
        else {
            mLinePaint.setColor(TintUtils.withSaturationValue(newTint, 0.40f, 0.7f));
            mBarPaint.setColor(TintUtils.withSaturationValue(newTint, 0.40f, 0.7f));
        }
        invalidate();
    }
}
