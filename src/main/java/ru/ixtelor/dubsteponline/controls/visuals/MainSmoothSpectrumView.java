/*
 * Draws the live audio spectrum as a filled, outlined curve that fades toward the bottom, with
 * peaks that jump up at once and fall back smoothly. Callbacks registered in onActivityStart feed
 * handleSpectrumUpdated, which shapes fresh levels and raises mSpectrum only where a bin got
 * louder. dispatchDraw decays and smooths mSpectrum, renders it into the off-screen bitmap built
 * in onLayout, and re-invalidates until every bin reaches zero.
 */
package ru.ixtelor.dubsteponline.controls.visuals;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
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
public class MainSmoothSpectrumView extends View implements TintUtils.TintListener, VisualsSwitchContainer.LifecycleHandler {

    private static final String TAG = "MainSpectrumView";

    private static final float ONE_FRAME_TIME = 1000 / 60f;

    private Path mPath = new Path();
    private Paint mLinePaint, mFillPaint, mMaskGradientPaint;

    private Canvas mCacheCanvas;
    private Bitmap mCache;

    /**
     * Quarter-sine weights for the lowest 25 bins: 0 at bin 0, about 0.68 at bin 12 and about
     * 0.998 at bin 24, which tapers the curve's left end down to the floor.
     */
    private static final float[] mSideFadeOut = new float[25];
    private float[] mSpectrumContainer = new float[256];
    /**
     * Displayed levels, shared by handleSpectrumUpdated, which raises them, and dispatchDraw,
     * which lowers them; a level of 1 reaches the top of the cache.
     */
    private float[] mSpectrum = new float[256];

    static {
        for (int i = 0; i < mSideFadeOut.length; i++) {
            mSideFadeOut[i] = (float) Math.sin(i * Math.PI / 2 / mSideFadeOut.length);
        }
    }

    public MainSmoothSpectrumView(Context context) {
        super(context);
        init(context);
    }

    private SpectrumPipeline.SpectrumListener mSpectrumListener;

    private long mLastUpdateTime = 0;

    public static void onSpectrumUpdated(MainSmoothSpectrumView view) {
        view.handleSpectrumUpdated();
    }

    private void drawSpectrum() {
        Canvas canvas = mCacheCanvas;
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        float width = mCache.getWidth();
        float height = mCache.getHeight();

        float[] spectrum = this.mSpectrum;

        // Dividing by 255 puts the last sampled bin, 255, on the right edge; at a width of 510 px,
        // bin 3 sits at x = 6.
        final float horizontalScale = width / (255);

        Path path = this.mPath;
        path.rewind();
        // Starting and closing 10 px outside the left, right and bottom edges keeps the outline of
        // the closing segments off the bitmap.
        path.moveTo(-10, height);
        for (int i = 0; i < 256; i += 3) {
            float x = i * horizontalScale;
            float y = height - spectrum[i] * height;
            path.lineTo(x, y);
        }
        path.lineTo(width + 10, height);
        path.lineTo(width + 10, height + 10);
        path.lineTo(-10, height + 10);
        path.close();

        canvas.drawPath(path, mFillPaint);
        canvas.drawPath(path, mLinePaint);

        // DST_IN scales the drawn pixels by the gradient alpha, so they are kept fully above one
        // third of the height and fade out toward the bottom.
        canvas.drawRect(0, 0, width, height, mMaskGradientPaint);
    }

    /**
     * Accepts at most one update per 20 ms and applies the side fade and a gain that rises toward
     * high bins. It then keeps the larger of the new and current value for each bin, so only
     * dispatchDraw lowers levels.
     */
    private void handleSpectrumUpdated() {
        long time = SystemClock.elapsedRealtime();
        if (time - mLastUpdateTime < 20) {
            return;
        }
        mLastUpdateTime = time;

        float[] spectrumToCopy = mSpectrumContainer;
        float[] previousSpectrum = mSpectrum;

        SpectrumPipeline.copyOutputBands(spectrumToCopy);
        SpectrumPipeline.toNormalizedLevels(spectrumToCopy);

        for (int i = 0, mSideFadeOutLength = mSideFadeOut.length; i < mSideFadeOutLength; i++) {
            float weight = mSideFadeOut[i];
            spectrumToCopy[i] *= weight;
        }

        for (int i = 0; i < spectrumToCopy.length; i++) {
            float position = ((float) i) / spectrumToCopy.length;
            // Gain rises toward high bins, because gain = 1 + 1.35 * (i/256)^1.7. Bin 0 gets 1.0,
            // bin 128 about 1.42 and bin 255 about 2.35.
            float gain = 1f + 1.35f * (float) Math.pow(position, 1.7);
            spectrumToCopy[i] *= gain;
        }

        boolean spectrumUpdatePending = false;

        for (int i = 0; i < 256; i++) {
            float val = spectrumToCopy[i];
            if (val > previousSpectrum[i]) {
                previousSpectrum[i] = val;
                spectrumUpdatePending = true;
            }
        }

        // Only a rise needs a redraw; falling levels are handled by the decay in dispatchDraw.
        if (spectrumUpdatePending) {
            invalidate();
        }
    }

    private static final float INDICES_FALL_SPEED = 0.004f;

    private void init(Context context) {
        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeCap(Paint.Cap.BUTT);
        mLinePaint.setStrokeJoin(Paint.Join.BEVEL);
        mLinePaint.setStrokeWidth(isInEditMode() ? 1.5f : AppFiles.dpToPx(1.5f));

        mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFillPaint.setStyle(Paint.Style.FILL);

        mMaskGradientPaint = new Paint();
        mMaskGradientPaint.setStyle(Paint.Style.FILL);
        mMaskGradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    private long mLastDrawTime = 0;

    @Override
    public void dispatchDraw(Canvas canvas) {
        drawSpectrum();

        long time = SystemClock.elapsedRealtime();
        // A gap of 33 ms since the last draw gives a factor of about 2, which keeps the fall speed
        // constant in real time when frames are skipped.
        float correctionFactor = mLastDrawTime == 0 ? 1 : (time - mLastDrawTime) / ONE_FRAME_TIME;
        mLastDrawTime = time;

        float[] spectrum = mSpectrum;
        float max = 0;
        for (int i = 0; i < 256; i++) {
            float value = spectrum[i];
            if (value > max) {
                max = value;
            }
            // Louder bins fall faster: at a factor of 1, a level of 0.5 loses 0.004 * (2.5 + 0.5)
            // = 0.012 per frame, while 0 would lose 0.002. Any bin below 0.001 snaps to zero so
            // the loop can stop.
            spectrum[i] -= INDICES_FALL_SPEED * correctionFactor * (value * 5f + 0.5f);
            if (spectrum[i] < 0.001f) {
                spectrum[i] = 0f;
            }
        }

        if (max > 0f) {
            // Runs in place, so each bin averages its already smoothed left neighbour with its own
            // value and its right neighbour's value; the two end bins stay unsmoothed.
            for (int i = 1, e = spectrum.length; i < e - 1; i++) {
                spectrum[i] = (spectrum[i - 1] + spectrum[i] + spectrum[i + 1]) / 3f;
            }
            invalidate();
        } else {
            // The loop stops; the next draw counts as a first draw, so the idle time does not
            // decay the spectrum that wakes it.
            mLastDrawTime = 0;
        }

        drawSpectrum();
        canvas.drawBitmap(mCache, getPaddingLeft(), getPaddingTop(), null);
    }

    @Override
    public void onActivityStart() {
        // Replaces any earlier listener, so repeated starts leave only one registration.
        if (mSpectrumListener != null) {
            SpectrumPipeline.removeListener(mSpectrumListener);
        }
        SpectrumPipeline.addListener(mSpectrumListener = new SpectrumPipeline.SpectrumListener() {
            @Override
            public void onSpectrumReady() {
                MainSmoothSpectrumView.onSpectrumUpdated(MainSmoothSpectrumView.this);
            }
        });
    }


    @Override
    public void onActivityStop() {
        if (mSpectrumListener != null) {
            SpectrumPipeline.removeListener(mSpectrumListener);
            mSpectrumListener = null;
        }
    }


    @SuppressLint("DrawAllocation")
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Rebuilds only when the size changed and is non-empty, recycling the old bitmap first.
        // The cache covers the area inside the padding, and the gradient needs its height.
        if (changed) {
            int width = right - left;
            if (width > 0) {
                int height = bottom - top;
                if (height > 0) {
                    if (mCache != null) {
                        mCache.recycle();
                    }

                    width -= (getPaddingLeft() + getPaddingRight());
                    height -= (getPaddingBottom() + getPaddingTop());

                    mCache = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    mCacheCanvas = new Canvas(mCache);
                    mMaskGradientPaint.setShader(new LinearGradient(width / 2f, height / 3f, width / 2f, height, 0xFFFFFFFF, 0x00000000, Shader.TileMode.CLAMP));
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Restarts the draw loop, which halts once the spectrum is flat.
        postInvalidate();
    }

    @Override
    public void setTint(int tint) {
        // Neutral tints turn grey (saturation 0), and others keep saturation 0.30.
        if (TintUtils.isNeutral(tint)) {
            mLinePaint.setColor(TintUtils.withSaturationValue(tint, 0.00f, 0.9f));
            mFillPaint.setColor(TintUtils.withSaturationValue(tint, 0.00f, 0.9f));
        } else {
            mLinePaint.setColor(TintUtils.withSaturationValue(tint, 0.30f, 0.9f));
            mFillPaint.setColor(TintUtils.withSaturationValue(tint, 0.30f, 0.9f));
        }
        // Set after setColor, which replaces alpha; 50 of 255 leaves the fill faint under the
        // outline.
        mFillPaint.setAlpha(50);
        invalidate();
    }

}
