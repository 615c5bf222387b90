/*
 * Renders an audio spectrum as a strip of 256 one-pixel columns whose opacity follows each bar's
 * level, then stretches that strip over the whole view. A listener registered while attached takes
 * update callbacks, reads and processes 512 spectrum values into bars no more often than every 20
 * ms, and invalidates. Drawing repaints a small cached bitmap from the bars and scales it to the
 * view bounds. The cache is created only by a layout with positive size, so that layout must come
 * before the first draw. Tint changes recolor the line paint.
 */
package ru.ixtelor.dubsteponlinepro.controls.visuals;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Keep;

import ru.ixtelor.dubsteponlinepro.audio.SpectrumProcessor;
import ru.ixtelor.dubsteponlinepro.audio.SpectrumProcessor.SpectrumListener;
import ru.ixtelor.dubsteponlinepro.utils.ColorUtils;
import ru.ixtelor.dubsteponlinepro.utils.ColorUtils.TintListener2;

@Keep
public class EqSpectrumView extends View implements TintListener2 {

    /**
     * BARS_STEP times BARS_COUNT must equal 512, the spectrum container length, or the grouping
     * loop reads past the spectrum or writes past the bars.
     */
    private final int BARS_STEP = 2;
    private final int BARS_COUNT = 256;
    /**
     * About 16.67 ms per frame at 60 fps, so the update threshold of 1.2 frames is 20 ms.
     */
    private static final float ONE_FRAME_TIME = 1000f / 60f;

    private SpectrumListener mSpectrumListener;
    private Bitmap mCache;
    private Canvas mCacheCanvas;
    private Rect mCacheSrc = new Rect();
    private Rect mCacheDst = new Rect();
    private Paint mLinePaint;
    private Paint mBitmapPaint;
    private float[] mSpectrumContainer = new float[512];
    private float[] mBars = new float[BARS_COUNT];
    private long mLastUpdateTime = 0;
    private long mLastDrawTime = 0;

    public EqSpectrumView(Context context) {
        super(context);
        init(context);
    }

    public EqSpectrumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EqSpectrumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EqSpectrumView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.STROKE);
        // Width 0 draws a hairline, exactly one pixel wide per column.
        mLinePaint.setStrokeWidth(0);

        // Filtering smooths the stretch from the 256 by 2 cache to the view size.
        mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    }


    @Override
    public void dispatchDraw(Canvas canvas) {
        drawBars();
        // A null source rectangle draws the whole cache scaled into the view-sized destination.
        canvas.drawBitmap(mCache, null, mCacheDst, mBitmapPaint);
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode())
            return;
        // Drops any earlier listener so reattaching never leaves two registered.
        if (mSpectrumListener != null)
            SpectrumProcessor.removeSpectrumListener(mSpectrumListener);
        mSpectrumListener = new SpectrumListener() {
            @Override
            public void onSpectrumUpdated() {
                handleSpectrumUpdated();
            }
        };
        SpectrumProcessor.addSpectrumListener(mSpectrumListener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (isInEditMode())
            return;
        if (mSpectrumListener != null) {
            SpectrumProcessor.removeSpectrumListener(mSpectrumListener);
            mSpectrumListener = null;
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The cache is kept unless the bounds actually changed.
        if (!changed)
            return;

        int width = right - left;
        if (width <= 0)
            return;

        int height = bottom - top;
        if (height <= 0)
            return;

        // Frees the old bitmap's pixels before replacing it.
        if (mCache != null)
            mCache.recycle();
        mCacheSrc.set(0, 0, BARS_COUNT, 2);
        mCacheDst.set(0, 0, width, height);
        mCache = Bitmap.createBitmap(BARS_COUNT, 2, Bitmap.Config.ARGB_8888);
        mCacheCanvas = new Canvas(mCache);
    }

    private void drawBars() {
        mLastDrawTime = SystemClock.elapsedRealtime();
        mCacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mCacheCanvas.save();
        float h = 2;
        float y = 0;
        float maxAlpha = 255;
        float scale = 50f;

        float[] bars = mBars;
        float alpha;
        Paint paint = mLinePaint;

        // one pixel column per bar, bar level encoded as alpha
        for (int i = 0; i < BARS_COUNT; i++) {
            // With scale 50, a bar of 2.0 gives alpha 100, while any bar above 5.1 is clamped to
            // 255.
            alpha = bars[i] * scale;
            if (alpha > maxAlpha)
                alpha = maxAlpha;
            paint.setAlpha((int) alpha);
            mCacheCanvas.drawLine(0, y, 0, y + h, paint);
            // Each bar shifts the canvas one pixel right; save and restore undo the total
            // 256-pixel shift.
            mCacheCanvas.translate(1, 0);
        }
        mCacheCanvas.restore();
    }

    private void handleSpectrumUpdated() {

        long curTime = SystemClock.elapsedRealtime();
        long delta = curTime - mLastUpdateTime;
        // If the last update was at 1000 ms, a callback at 1015 (delta 15, below 20) is skipped,
        // while one at 1021 proceeds.
        if (delta < (ONE_FRAME_TIME * 1.2f))
            return;
        mLastUpdateTime = curTime;

        float[] spectrum = mSpectrumContainer;
        float[] bars = mBars;
        SpectrumProcessor.readSpectrum(spectrum);
        SpectrumProcessor.processSpectrum(spectrum);

        // each bar takes the maximum of BARS_STEP neighbouring spectrum values
        float max;
        int barIndex = 0;
        // For i = 4 this gives bar 2 as the larger of spectrum[4] and spectrum[5]; negative values
        // become 0 because max starts at 0.
        for (int i = 0; i < 512; i += BARS_STEP) {
            max = 0;
            for (int j = 0; j < BARS_STEP; j++)
                if (max < spectrum[i + j])
                    max = spectrum[i + j];
            bars[barIndex] = max;
            barIndex++;
        }
        invalidate();
    }

    @Override
    public void setTint(int color) {
        // Only the hue matters here, since drawBars overwrites the alpha for every column.
        mLinePaint.setColor(ColorUtils.adjustColor(color, ColorUtils.isGrayscale(color) ? 0 : 0.4f, 1));
        invalidate();
    }
}
