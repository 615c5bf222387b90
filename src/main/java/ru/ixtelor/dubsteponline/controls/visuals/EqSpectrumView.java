/*
 * Draws an audio spectrum as a strip of vertical lines whose opacity follows band levels. While
 * the view is attached, a SpectrumPipeline listener feeds it updates, at most one per 20 ms. Each
 * update copies and normalizes 256 bands, folds them into 128 bars and invalidates. Drawing paints
 * the bars into a small 128x2 bitmap, then stretches that bitmap over the view. onLayout creates
 * the bitmap and its canvas, so it must run with a positive size before drawing.
 */
package ru.ixtelor.dubsteponline.controls.visuals;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Keep;
import unnamed.SpectrumPipeline;
import unnamed.TintUtils;

@Keep
public class EqSpectrumView extends View implements TintUtils.TintListener {
	private SpectrumPipeline.SpectrumListener mSpectrumListener;

	private final int BARS_STEP = 2;
	private final int BARS_COUNT = 128;

	private Bitmap mCache;
	private Canvas mCacheCanvas;
	private Rect mCacheSrc = new Rect();
	private Rect mCacheDst = new Rect();
	private Paint mLinePaint;
	private Paint mBitmapPaint;

	/**
	 * Holds 256 bands, which equals BARS_COUNT times BARS_STEP, so every band falls into exactly
	 * one bar.
	 */
	private float[] mSpectrumContainer = new float[256];
	private float[] mBars = new float[BARS_COUNT];

	private long mLastUpdateTime = 0L;
	private static final float ONE_FRAME_TIME = 1000.0f / 60.0f;
	private long mLastDrawTime = 0L;

	@TargetApi(21)
	public EqSpectrumView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	public EqSpectrumView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public EqSpectrumView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EqSpectrumView(Context context) {
		super(context);
		init(context);
	}

	public static void onSpectrumUpdated(EqSpectrumView view) {
		view.handleSpectrumUpdated();
	}

	private void handleSpectrumUpdated() {
		// Throttle spectrum updates to at most one per 20 ms
		final long currentTime = SystemClock.elapsedRealtime();
		final long delta = currentTime - mLastUpdateTime;
		if (delta < 20L) return;
		mLastUpdateTime = currentTime;

		final float[] spectrumContainer = mSpectrumContainer;
		final float[] bars = mBars;
		SpectrumPipeline.copyOutputBands(spectrumContainer);
		SpectrumPipeline.toNormalizedLevels(spectrumContainer);
		// Each bar takes the peak of BARS_STEP neighbouring bands
		for (int i = 0, a = 0; i < 256; i += BARS_STEP, a++) {
			float maxValue = 0;
			for (int q = 0; q < BARS_STEP; q++) {
				final float currentValue = spectrumContainer[i + q];
				if (maxValue < currentValue) {
					maxValue = currentValue;
				}
			}
			bars[a] = maxValue;
		}
		invalidate();
	}

	private void init(Context context) {
		mLinePaint = new Paint();
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(0);
		mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	}

	private void drawBars() {
		mLastDrawTime = SystemClock.elapsedRealtime();

		final Canvas canvas = mCacheCanvas;
		// The bitmap is cleared because each frame redraws every column; without this, the
		// semi-transparent lines would pile up over earlier frames.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvas.save();
		final float width = canvas.getWidth();
		final float height = canvas.getHeight();

		final float[] bars = mBars;
		final int barsCount = BARS_COUNT;
		final Paint paint = mLinePaint;
		for (int i = 0; i < barsCount; i++) {
			// The level is scaled by 50 and capped at 255 to give an alpha value. A level of 2.0
			// gives alpha 100, and any level of 5.1 or more is fully opaque.
			float value = bars[i] * 50.0f;
			if (value > 255.0f) value = 255.0f;
			paint.setAlpha((int) value);
			canvas.drawLine(0f, 0f, 0f, height, paint);
			// Each bar is a single-pixel column, so 128 shifts fill the 128-pixel-wide bitmap.
			// restore() then undoes the accumulated shift.
			canvas.translate(1, 0);
		}

		canvas.restore();
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		drawBars();
		// A null source means the whole bitmap is used, stretched with filtering to the view's
		// size. Each column becomes about width/128 pixels wide.
		canvas.drawBitmap(mCache, null, mCacheDst, mBitmapPaint);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isInEditMode()) return;
		// Any previous listener is dropped first, so the view is never registered twice.
		if (mSpectrumListener != null) {
			SpectrumPipeline.removeListener(mSpectrumListener);
		}
		mSpectrumListener = new SpectrumPipeline.SpectrumListener() {
			@Override
			public void onSpectrumReady() {
				onSpectrumUpdated(EqSpectrumView.this);
			}
		};
		SpectrumPipeline.addListener(mSpectrumListener);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (isInEditMode()) return;
		if (mSpectrumListener != null) {
			SpectrumPipeline.removeListener(mSpectrumListener);
			mSpectrumListener = null;
		}
	}

	@Override
	@SuppressLint("DrawAllocation")
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The bitmap is rebuilt only when the bounds change and both dimensions are positive.
		if (!changed) return;

		final int width = right - left;
		if (width <= 0) return;

		final int height = bottom - top;
		if (height <= 0) return;

		if (mCache != null) {
			// The old bitmap's memory is released before the replacement is created.
			mCache.recycle();
		}

		mCacheSrc.set(0, 0, BARS_COUNT, 2);
		mCacheDst.set(0, 0, width, height);
		mCache = Bitmap.createBitmap(BARS_COUNT, 2, Bitmap.Config.ARGB_8888);
		mCacheCanvas = new Canvas(mCache);
	}

	@Override
	public void setTint(int tint) {
		// Neutral tints are drawn fully desaturated, while other tints keep 40% saturation. In
		// both cases the value is set to full brightness.
		if (TintUtils.isNeutral(tint)) {
			mLinePaint.setColor(TintUtils.withSaturationValue(tint, 0.0f, 1.0f));
		} else {
			mLinePaint.setColor(TintUtils.withSaturationValue(tint, 0.40f, 1.0f));
		}
		invalidate();
	}
}
