/*
 * Draws an animated spectrum of 256 bars, each with a peak line that lingers above it. While the
 * view is attached, a SpectrumProcessor listener folds each pair of the 512 bins into one bar and
 * invalidates. dispatchDraw then paints bars and peaks into an offscreen bitmap and copies it to
 * the screen. onLayout builds that bitmap, the fade mask and the bar width, so it must run before
 * the first draw. Frames keep being requested while any bar or peak stays above 0.01.
 */
package ru.ixtelor.dubsteponlinepro.controls.visuals;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Keep;

import ru.ixtelor.dubsteponlinepro.audio.SpectrumProcessor;
import ru.ixtelor.dubsteponlinepro.utils.ColorUtils;

import unnamed.DensityUtils;

@Keep
public class MainBarsPureSpectrumView extends View implements ColorUtils.TintListener2{
    /**
     * Adjacent bins folded into each bar; with the fixed 512-bin buffer this yields BARS_COUNT =
     * 256.
     */
    private final int BARS_STEP = 2;
    private final int BARS_COUNT = 512 / BARS_STEP;
    /**
     * Reused buffer that SpectrumProcessor refills on each accepted update, one value per bin.
     */
    private float[] mSpectrumContainer = new float[512];
    private float[] mBars = new float[BARS_COUNT];
    /**
     * Peak heights as fractions of the view height; updates only raise them and only drawBars
     * lowers them.
     */
    private float[] mBarsLimits = new float[BARS_COUNT];
    /**
     * elapsedRealtime in ms when each peak last rose, used to hold the peak for LIMITS_FALL_DELAY.
     */
    private long[] mBarsLimitsTimes = new long[BARS_COUNT];
    private long mLastUpdateTime = 0;

    private Paint mLinePaint;
    private Paint mBarPaint;
    private Paint mMaskGradientPaint;
    private SpectrumProcessor.SpectrumListener mSpectrumListener;


    /**
     * Speeds are per 60 fps frame and scaled by the real gap between draws; after its 1000 ms
     * hold, a peak at 1.0 falls 0.008 per frame and hits the 0.01 floor after about 124 frames,
     * roughly 2 s.
     */
    private static final float ONE_FRAME_TIME = 1000.0f / 60.0f;
    private static final float BARS_FALL_SPEED = 0.013f;
    private static final long LIMITS_FALL_DELAY = 1000;
    private static final float LIMITS_FALL_SPEED = 0.008f;


    private float mSpacing;
    private float mBarWidth;

    private Bitmap mCache;
    private Canvas mCacheCanvas;
    /**
     * Zero until the first draw, so the first frame uses a time scale of 1.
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


    public MainBarsPureSpectrumView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MainBarsPureSpectrumView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }


    private void drawBars() {
        long now = SystemClock.elapsedRealtime();
        // Ratio of the real gap to a 60 fps frame: a 33 ms gap gives about 2, so peaks fall twice
        // as far and keep their speed in real time.
        float timeScale = mLastDrawTime == 0 ? 1 : ((now - mLastDrawTime) / ONE_FRAME_TIME);
        mLastDrawTime = now;


        boolean needNextFrame = false;


        // Clear to transparent first, or the previous frame's pixels would stay under the new
        // bars.
        mCacheCanvas.drawColor(0, PorterDuff.Mode.CLEAR);


        // Each bar is drawn at x = 0 and the canvas then shifts right; restore undoes the
        // accumulated shift before the full-width mask pass.
        mCacheCanvas.save();
        float w = mCacheCanvas.getWidth();
        float h = mCacheCanvas.getHeight();
        float barWidth = mBarWidth;
        float barSpacing = mSpacing;
        float[] bars = mBars;
        float[] barsLimits = mBarsLimits;
        long[] barsLimitsTimes = mBarsLimitsTimes;
        Paint barPaint = mBarPaint;
        Paint linePaint = mLinePaint;


        for (int i = 0; i < BARS_COUNT; i++) {
            // Values are fractions of the height measured from the bottom: 0.25 on a 400 px view
            // puts the peak line at y = 300.
            float lineY = h - barsLimits[i] * h;


            mCacheCanvas.drawRect(0, h - bars[i] * h, barWidth, h, barPaint);
            mCacheCanvas.drawLine(0, lineY, barWidth, lineY, linePaint);
            mCacheCanvas.translate(barWidth + barSpacing, 0);


            // Anything still visible keeps the loop alive; values at or below 0.01 snap to zero so
            // the loop can end.
            if (bars[i] > 0.01f) {
                needNextFrame = true;
            } else {
                bars[i] = 0;
            }

            if (now - barsLimitsTimes[i] > LIMITS_FALL_DELAY) {
                barsLimits[i] -= (LIMITS_FALL_SPEED * timeScale);
            }
            if (barsLimits[i] > 0.01f) {
                needNextFrame = true;
            } else {
                barsLimits[i] = 0;
            }
        }
        mCacheCanvas.restore();


        // DST_IN keeps drawn pixels only as opaque as the gradient, fully opaque above one third
        // of the height and fading out toward the bottom.
        mCacheCanvas.drawRect(0, 0, w, h, mMaskGradientPaint);


        if (needNextFrame) {
            invalidate();
        }
    }


    /**
     * Listener callback; updates less than 20 ms after the last accepted one are dropped, capping
     * the rate at 50 per second.
     */
    private void handleSpectrumUpdated() {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastUpdateTime < 20) {
            return;
        }
        mLastUpdateTime = now;
        float[] spectrum = mSpectrumContainer;
        float[] bars = mBars;
        float[] barsLimits = mBarsLimits;
        long[] barsLimitsTimes = mBarsLimitsTimes;


        SpectrumProcessor.fillSpectrum(spectrum);
        SpectrumProcessor.normalizeSpectrum(spectrum);


        // Each bar takes the larger of its two bins: bar 3 reads bins 6 and 7, so 0.2 and 0.5 give
        // 0.5.
        for (int i = 0, j = 0, barIndex = 0; i < 512; i = i + BARS_STEP, barIndex++) {
            float maxValue = 0;
            for (j = 0; j < BARS_STEP; j++) {
                if (maxValue < spectrum[i + j]) {
                    maxValue = spectrum[i + j];
                }
            }


            // The bar takes the new value directly, while the peak only moves up and restarts its
            // hold timer.
            bars[barIndex] = maxValue;
            if (maxValue > barsLimits[barIndex]) {
                barsLimits[barIndex] = maxValue;
                barsLimitsTimes[barIndex] = now;
            }
        }


        invalidate();
    }


    private void init(Context context) {
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStyle(Paint.Style.STROKE);
        // In edit mode the width is a raw 1.5 px instead of a DensityUtils conversion.
        mLinePaint.setStrokeWidth(!(isInEditMode()) ? DensityUtils.dp(1.5f) : 1.5f);


        mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBarPaint.setStyle(Paint.Style.FILL);


        mMaskGradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMaskGradientPaint.setStyle(Paint.Style.FILL);
        mMaskGradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));


        mSpacing = 0;
    }


    @Override
    public void dispatchDraw(Canvas canvas) {
        // Draws into mCache first, which needs the bitmap and canvas from onLayout.
        drawBars();
        canvas.drawBitmap(mCache, 0, 0, null);
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode()) {
            return;
        }
        // Removing any earlier listener first keeps one registration per view.
        if (mSpectrumListener != null) {
            SpectrumProcessor.removeListener(mSpectrumListener);
        }
        SpectrumProcessor.addListener(mSpectrumListener = new SpectrumProcessor.SpectrumListener() {
            @Override
            public void onSpectrumUpdated() {
                handleSpectrumUpdated();
            }
        });
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (isInEditMode()) {
            return;
        }
        if (mSpectrumListener != null) {
            SpectrumProcessor.removeListener(mSpectrumListener);
            mSpectrumListener = null;
        }
    }


    @Override
    @SuppressLint("DrawAllocation")
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only a real size change reallocates; a zero or negative size keeps the previous cache.
        if (changed) {
            if (right - left <= 0 || bottom - top <= 0) {
                return;
            }
            if (mCache != null) {
                mCache.recycle();
            }


            int w = right - left;
            int h = bottom - top;


            mCache = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCacheCanvas = new Canvas(mCache);


            // Vertical gradient from opaque white at h/3 to transparent at h; CLAMP keeps
            // everything above h/3 fully opaque.
            mMaskGradientPaint.setShader(new LinearGradient(w / 2.0f, h / 3.0f, w / 2.0f, h, 0xFFFFFFFF, 0x00000000, Shader.TileMode.CLAMP));


            // Width minus all gaps, split evenly: with zero spacing a 1024 px view gives 4 px per
            // bar.
            mBarWidth = (w - mSpacing * (BARS_COUNT - 1)) / BARS_COUNT;
        }
    }

    @Override
    public void setTint(int color) {
        // Light colors get no extra tint and dark ones 0.4; line and bars share one color.
        float tintAmount = ColorUtils.isLight(color) ? 0 : 0.4f;
        mLinePaint.setColor(ColorUtils.adjustTint(color, tintAmount, 0.7f));
        mBarPaint.setColor(ColorUtils.adjustTint(color, tintAmount, 0.7f));
        invalidate();
    }
}
