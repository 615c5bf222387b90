/*
 * Abstract bar spectrum view; each subclass fixes how many bins feed a bar and the gap between
 * bars. Between onActivityStart and onActivityStop, SpectrumProcessor updates are processed in
 * three steps: the lowest 32 bins are faded, groups of bins are folded into bars, and bars and
 * peaks are raised but never lowered. drawBars lets both sink over time into an offscreen bitmap,
 * which dispatchDraw copies inside the padding, and it keeps requesting frames until everything
 * settles. onLayout builds the bitmap, the fade mask and the bar width, so it must run before
 * drawing.
 */
package ru.ixtelor.dubsteponlinepro.controls.visuals;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.SystemClock;
import android.view.View;

import androidx.annotation.Keep;

import ru.ixtelor.dubsteponlinepro.audio.SpectrumProcessor;
import ru.ixtelor.dubsteponlinepro.utils.ColorUtils;

import unnamed.DensityUtils;

@Keep
public abstract class MainBarsSpectrumView extends View implements ColorUtils.TintListener2, VisualsSwitchContainer.LifecycleHandler{
    private int mBarsCount;
    private int mBarsStep;


    /**
     * Reused 512-bin buffer that SpectrumProcessor refills on each accepted update.
     */
    private float[] mSpectrumContainer = new float[512];
    private float[] mBars;
    /**
     * Peak heights as fractions of the view height; sized in init to mBarsCount, like mBars and
     * mBarsLimitsTimes.
     */
    private float[] mBarsLimits;
    private long[] mBarsLimitsTimes;
    private long mLastUpdateTime = 0;

    private Paint mLinePaint;
    private Paint mBarPaint;
    private Paint mMaskGradientPaint;
    private SpectrumProcessor.SpectrumListener mSpectrumListener;




    private static final float ONE_FRAME_TIME = 1000.0f / 60.0f;
    private static final float BARS_FALL_SPEED = 0.013f;
    private static final long LIMITS_FALL_DELAY = 1000;
    private static final float LIMITS_FALL_SPEED = 0.008f;




    private float mSpacing;
    private float mBarWidth;


    private Bitmap mCache;
    private Canvas mCacheCanvas;
    private long mLastDrawTime = 0;




    // Sine ramp that attenuates the lowest spectrum bins
    private static final float[] mSideFadeOut;


    static {
        // The factor for bin i is sin(pi*i/64): bin 0 is silenced, bin 16 scaled to about 0.71,
        // bin 31 to about 0.999.
        mSideFadeOut = new float[32];
        int len = mSideFadeOut.length;
        for (int i = 0; i < len; i++) {
            mSideFadeOut[i] = (float) Math.sin((Math.PI * i / 2) / len);
        }
    }




    public MainBarsSpectrumView(Context context, int barsStep, float spacing) {
        super(context);


        // Folding bins into bars relies on barsStep dividing 512 evenly, as 8, 16 and 32 do; 32
        // gives 16 bars.
        mBarsCount = 512 / barsStep;
        mBarsStep = barsStep;
        mSpacing = spacing;


        // init sizes the bar arrays from mBarsCount, so it runs after the count is set.
        init(context);
    }




    private void drawBars() {
        long now = SystemClock.elapsedRealtime();
        // Ratio of the real gap to a 60 fps frame: a 33 ms gap gives about 2, so bars and peaks
        // fall at a steady real-time speed.
        float timeScale = mLastDrawTime == 0 ? 1 : ((now - mLastDrawTime) / ONE_FRAME_TIME);
        mLastDrawTime = now;


        boolean needNextFrame = false;


        // Clear to transparent first, or the previous frame would remain under the new bars.
        mCacheCanvas.drawColor(0, PorterDuff.Mode.CLEAR);


        // Bars are drawn at x = 0 and the canvas shifts right after each; restore resets the shift
        // before the full-width mask.
        mCacheCanvas.save();
        float w = mCacheCanvas.getWidth();
        float h = mCacheCanvas.getHeight();
        float barWidth = mBarWidth;
        float barSpacing = mSpacing;
        float[] bars = mBars;
        float[] barsLimits = mBarsLimits;
        long[] barsLimitsTimes = mBarsLimitsTimes;
        int barsCount = mBarsCount;
        Paint barPaint = mBarPaint;
        Paint linePaint = mLinePaint;


        for (int i = 0; i < barsCount; i++) {
            float lineY = h - barsLimits[i] * h;


            mCacheCanvas.drawRect(0, h - bars[i] * h, barWidth, h, barPaint);
            mCacheCanvas.drawLine(0, lineY, barWidth, lineY, linePaint);
            mCacheCanvas.translate(barWidth + barSpacing, 0);


            // Bars decay here: a bar at 1.0 loses 0.013 per frame and reaches the 0.01 floor in
            // about 77 frames, about 1.3 s at 60 fps.
            bars[i] -= (BARS_FALL_SPEED * timeScale);
            if (bars[i] > 0.01f) {
                needNextFrame = true;
            } else {
                bars[i] = 0;
            }


            // Peaks hold for LIMITS_FALL_DELAY after their last rise, then sink by a time-scaled
            // step.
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


        // DST_IN fades the drawn bars from fully opaque above one third of the height to
        // transparent at the bottom.
        mCacheCanvas.drawRect(0, 0, w, h, mMaskGradientPaint);


        // Self-invalidation drives the animation until every bar and peak reaches zero.
        if (needNextFrame) {
            invalidate();
        }
    }




    private void handleSpectrumUpdated() {
        long now = SystemClock.elapsedRealtime();
        // Updates less than 20 ms after the last accepted one are dropped, capping processing at
        // 50 per second.
        if (now - mLastUpdateTime < 20) {
            return;
        }
        mLastUpdateTime = now;


        float[] spectrum = mSpectrumContainer;
        float[] bars = mBars;
        float[] barsLimits = mBarsLimits;
        long[] barsLimitsTimes = mBarsLimitsTimes;


        int barsStep = mBarsStep;
        boolean redraw = false;


        SpectrumProcessor.fillSpectrum(spectrum);
        SpectrumProcessor.normalizeSpectrum(spectrum);


        int j;
        // The fade is applied before folding, so the leftmost bar or bars are muted.
        for (j = 0; j < mSideFadeOut.length; j++) {
            spectrum[j] *= mSideFadeOut[j];
        }


        // Each bar takes the largest value in its group: with barsStep 16, bar 2 reads bins 32 to
        // 47.
        for (int i = 0, k = 0, barIndex = 0; i < 512; i = i + barsStep, barIndex++) {
            float maxValue = 0;
            for (k = 0; k < barsStep; k++) {
                if (maxValue < spectrum[i + k]) {
                    maxValue = spectrum[i + k];
                }
            }


            // Bars only rise here and drawBars lowers them, so a quieter spectrum lets a bar sink
            // gradually instead of dropping at once.
            if (maxValue > bars[barIndex]) {
                bars[barIndex] = maxValue;
                redraw = true;
            }


            if (maxValue > barsLimits[barIndex]) {
                barsLimits[barIndex] = maxValue;
                barsLimitsTimes[barIndex] = now;
                redraw = true;
            }
        }


        // Redraw only when something rose; an animation already running keeps going on its own.
        if (redraw) {
            invalidate();
        }
    }




    private void init(Context context) {
        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(!(isInEditMode()) ? DensityUtils.dp(1.5f) : 1.5f);


        mBarPaint = new Paint();
        mBarPaint.setStyle(Paint.Style.FILL);


        mMaskGradientPaint = new Paint();
        mMaskGradientPaint.setStyle(Paint.Style.FILL);
        mMaskGradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));


        mBars = new float[mBarsCount];
        mBarsLimits = new float[mBarsCount];
        mBarsLimitsTimes = new long[mBarsCount];
    }




    @Override
    public void dispatchDraw(Canvas canvas) {
        drawBars();
        // The bitmap covers only the area inside the padding, so it is drawn at the padding
        // offset.
        canvas.drawBitmap(mCache, getPaddingLeft(), getPaddingTop(), null);
    }




    @Override
    public void onActivityStart() {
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
    public void onActivityStop() {
        if (mSpectrumListener != null) {
            SpectrumProcessor.removeListener(mSpectrumListener);
            mSpectrumListener = null;
        }
    }




    @Override
    @SuppressLint("DrawAllocation")
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only a real size change reallocates; a zero or negative outer size keeps the old cache.
        if (changed) {
            int w = right - left;
            if (w <= 0) {
                return;
            }
            int h = bottom - top;
            if (h <= 0) {
                return;
            }


            if (mCache != null) {
                mCache.recycle();
            }


            // The cache is sized to the area inside the padding.
            w = w - getPaddingLeft() - getPaddingRight();
            h = h - getPaddingBottom() - getPaddingTop();


            mCache = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCacheCanvas = new Canvas(mCache);


            mMaskGradientPaint.setShader(new LinearGradient(w / 2.0f, h / 3.0f, w / 2.0f, h, 0xFFFFFFFF, 0x00000000, Shader.TileMode.CLAMP));


            // Example: a 300 px inner width, 16 bars and 3 px spacing give (300 - 45) / 16, about
            // 15.9 px per bar.
            mBarWidth = (w - mSpacing * (mBarsCount - 1)) / mBarsCount;
        }
    }




    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);


        // Requesting a redraw on focus change restarts the frame loop if it had stopped.
        postInvalidate();
    }




    @Override
    public void setTint(int color) {
        // Light colors get no extra tint and dark ones 0.4; line and bars share one color.
        float tintAmount = ColorUtils.isLight(color) ? 0 : 0.4f;
        mLinePaint.setColor(ColorUtils.adjustTint(color, tintAmount, 0.8f));
        mBarPaint.setColor(ColorUtils.adjustTint(color, tintAmount, 0.8f));
        invalidate();
    }
}
