/*
 * Draws the live audio spectrum as one filled, outlined curve that fades out toward the bottom.
 * Each spectrum update from SpectrumProcessor is throttled, shaped and peak-held into mSpectrum,
 * which dispatchDraw then decays over time, smooths and renders through an offscreen bitmap sized
 * in onLayout. The view keeps invalidating itself while any bin is above zero and stops once
 * everything has fallen to zero. Spectrum updates arrive only between onActivityStart and
 * onActivityStop.
 */
package ru.ixtelor.dubsteponlinepro.controls.visuals;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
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
public class MainSmoothSpectrumView extends View implements ColorUtils.TintListener2, VisualsSwitchContainer.LifecycleHandler {

    /**
     * Length of one 60 fps frame in milliseconds, used to scale the decay by the real time between
     * draws.
     */
    private static final float ONE_FRAME_TIME = 1000f / 60;

    /**
     * Base amount a bin falls per 60 fps frame before the height-dependent speed-up.
     */
    private static final float INDICES_FALL_SPEED = 0.004f;

    /**
     * Multipliers for the first 51 bins, rising from 0 at bin 0 toward 1 at bin 50.
     */
    private static final float[] mSideFadeOut;

    private static final String TAG = "MainSpectrumView";
    private Path mPath = new Path();

    /**
     * Scratch buffer that receives each fresh spectrum before it is merged into mSpectrum.
     */
    private float[] mSpectrumContainer = new float[512];
    /**
     * Displayed values: rises instantly to new peaks, falls in dispatchDraw, and a value of 1
     * reaches the top of the cache.
     */
    private float[] mSpectrum = new float[512];

    private long mLastUpdateTime = 0;

    private Paint mLinePaint;
    private Paint mFillPaint;

    private Paint mMaskGradientPaint;
    private Bitmap mCache;
    private Canvas mCacheCanvas;
    private SpectrumProcessor.SpectrumListener mSpectrumListener;
    private long mLastDrawTime = 0;

    static {
        // Quarter sine ramp that attenuates the lowest spectrum bins
        mSideFadeOut = new float[51];
        int fadeOutAngularFrequency = 1;
        int length = mSideFadeOut.length;
        for (int i = 0; i < length; i++)
            mSideFadeOut[i] = (float) Math.sin(Math.PI * i * fadeOutAngularFrequency / 2 / length);
    }

    public MainSmoothSpectrumView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Rebuilds the curve into mCache, sampling every third bin (0, 3, ..., 510) at x = i * w /
     * 511, so bin 510 lands just left of the right edge.
     */
    private void drawSpectrum() {
        mCacheCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

        final int w = mCache.getWidth();
        final int h = mCache.getHeight();

        final float[] spectrum = mSpectrum;
        final int count = 512;
        final float barStep = (float) w / (count - 1);

        Path p = mPath;
        p.rewind();
        // The outline starts 10 px left of and ends 10 px below the visible area, so the stroke
        // along the sides and bottom falls outside the bitmap.
        p.moveTo(-10, h);
        for (int i = 0; i < count; i += 3)
            p.lineTo(barStep * i, h - spectrum[i] * h);
        p.lineTo(w + 10, h);
        p.lineTo(w + 10, h + 10);
        p.lineTo(-10, h + 10);
        p.close();

        mCacheCanvas.drawPath(p, mFillPaint);
        mCacheCanvas.drawPath(p, mLinePaint);

        // DST_IN keeps what was drawn only as much as the gradient is opaque, so the curve is full
        // strength above one third of the height and fades to nothing at the bottom.
        mCacheCanvas.drawRect(0, 0, w, h, mMaskGradientPaint);
    }

    /**
     * Runs on each processor callback but acts at most once per 20 ms, and invalidates only when
     * some bin has risen.
     */
    private void handleSpectrumUpdated() {
        final long now = SystemClock.elapsedRealtime();
        if (now - mLastUpdateTime < 20)
            return;
        mLastUpdateTime = now;


        final float[] spectrum = mSpectrumContainer;
        final float[] totalSpectrum = mSpectrum;

        SpectrumProcessor.fillSpectrum(spectrum);
        SpectrumProcessor.processSpectrum(spectrum);

        float[] fade;
        int flen;
        int len;
        int i;

        fade = mSideFadeOut;
        flen = fade.length;
        i = 0;
        // With 51 entries, bin 25 is scaled by about 0.69, which suppresses the low-frequency end.
        while (i < flen)
            spectrum[i] *= fade[i++];

        boolean invalidateRequired = false;

        len = totalSpectrum.length;
        for (i = 0; i < len; i++) {
            // Peak hold: a bin only rises here, because falling is handled frame by frame in
            // dispatchDraw.
            if (spectrum[i] > totalSpectrum[i]) {
                totalSpectrum[i] = spectrum[i];
                invalidateRequired = true;
            }
        }

        if (invalidateRequired)
            invalidate();
    }

    private void init(Context context) {
        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.STROKE);

        mLinePaint.setStrokeCap(Paint.Cap.BUTT);
        mLinePaint.setStrokeJoin(Paint.Join.BEVEL);
        mLinePaint.setStrokeWidth(isInEditMode() ? 1.5f : DensityUtils.dpToPx(1.5f));

        mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFillPaint.setStyle(Paint.Style.FILL);

        mMaskGradientPaint = new Paint();
        mMaskGradientPaint.setStyle(Paint.Style.FILL);
        mMaskGradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }


    @Override
    public void dispatchDraw(Canvas canvas) {
        drawSpectrum();

        boolean updateRequired = false;

        final long now = SystemClock.elapsedRealtime();
        // A 33 ms gap gives timeMods of about 2, so the decay keeps the same speed per second when
        // frames drop.
        final float timeMods = mLastDrawTime == 0 ? 1 : (now - mLastDrawTime) / ONE_FRAME_TIME;
        mLastDrawTime = now;

        final float[] spectrum = mSpectrum;
        float maxValue = 0;
        final int SPECTRUM_SIZE = 512;
        for (int i = 0; i < SPECTRUM_SIZE; i++) {
            if (spectrum[i] > maxValue)
                maxValue = spectrum[i];

            // Higher bins fall faster: a value of 0.2 gives speedMod 1.5 and loses 0.006 per 60
            // fps frame.
            float speedMod = 0.5f + spectrum[i] * 5f;
            spectrum[i] -= speedMod * (INDICES_FALL_SPEED * timeMods);
            if (spectrum[i] < 0.001f)
                spectrum[i] = 0;
        }

        if (maxValue > 0) {
            final int SMOOTHENING_RADIUS = 1;
            // Three-tap average done in place, so spectrum[i - 1] already holds its smoothed
            // value; bins 0 and 511 are never averaged.
            for (int i = SMOOTHENING_RADIUS; i < SPECTRUM_SIZE - 1; i++) {
                final float preLeft = spectrum[i - 1];
                final float left = spectrum[i];
                final float right = spectrum[i + 1];
                final float sum = (preLeft + left + right);
                final float average = sum / (2 * SMOOTHENING_RADIUS + 1);
                spectrum[i] = average;
            }
            updateRequired = true;
        }

        // Keeps redrawing while any bin was above zero at the start of this frame. Once the loop
        // stops, the next draw counts as a first draw, so time spent idle does not decay it.
        if (updateRequired)
            invalidate();
        else
            mLastDrawTime = 0;

        drawSpectrum();
        // The cache excludes padding, so it is drawn offset by the left and top padding.
        canvas.drawBitmap(mCache, getPaddingLeft(), getPaddingTop(), null);
    }

    @Override
    public void onActivityStart() {
        // Drops any earlier listener so repeated starts never register twice.
        if (mSpectrumListener != null)
            SpectrumProcessor.removeListener(mSpectrumListener);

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
        if(mSpectrumListener != null)
        {
            SpectrumProcessor.removeListener(mSpectrumListener);
            mSpectrumListener = null;
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int w = right - left;
        // The cache is only rebuilt when the size actually changed and is positive.
        if ((!changed) || (w <= 0))
            return;

        final int h = bottom - top;
        if (h <= 0)
            return;

        if (mCache != null)
            mCache.recycle();

        int cacheW = w - getPaddingLeft() - getPaddingRight();
        int cacheH = h - getPaddingBottom() - getPaddingTop();
        mCache = Bitmap.createBitmap(cacheW, cacheH, Bitmap.Config.ARGB_8888);
        mCacheCanvas = new Canvas(mCache);

        // The mask gradient depends on the cache height, so it is recreated along with the bitmap.
        mMaskGradientPaint.setShader(new LinearGradient(cacheW / 2f, cacheH / 3f, cacheW / 2f, cacheH, 0xFFFFFFFF, 0x00000000, Shader.TileMode.CLAMP));
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Restarts the self-invalidating draw loop after a focus change.
        postInvalidate();
    }

    @Override
    public void setTint(int color) {
        float saturation = 0.3f;
        // Light tints keep a saturation argument of 0 instead of 0.3.
        if(ColorUtils.isLight(color))
            saturation = 0;

        mLinePaint.setColor(ColorUtils.adjustColor(color, saturation, 0.9f));
        mFillPaint.setColor(ColorUtils.adjustColor(color, saturation, 0.9f));
        // Alpha is set after setColor, which would otherwise overwrite it, making the fill about
        // 20% opaque.
        mFillPaint.setAlpha(50);
        invalidate();
    }
}
