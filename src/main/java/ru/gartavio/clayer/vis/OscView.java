/*
 * View that draws one of three live audio visualisations: an oscilloscope line, a dot scope, or
 * spectrum bars with peak markers taken from CQTProvider. Nearly all of its state is static and
 * shared. The static updateSamplesData and resetOsc reach the on-screen view through
 * mLastInstance, which the constructor sets and detachment clears. Sample copying and drawing both
 * lock mOscPaint, so a frame never reads a half-copied buffer. The scope modes draw into an
 * offscreen bitmap that is partly faded each frame to leave trails and then copy it to the view.
 * Tapping the view cycles the mode and saves it in the default shared preferences.
 */
package ru.gartavio.clayer.vis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import ru.gartavio.clayer.SamplesBuffer;
import ru.ixtelor.dubsteponline.R;
import ru.ixtelor.dubsteponline.Resources;
import ru.ixtelor.dubsteponline.activities.ModiActivity;

public class OscView extends View {
	private static final String SETTING_ID = "visualiz_type";

	private static final int VIZ_TYPE_OSC = 0;
	private static final int VIZ_TYPE_DOT = 1;
	private static final int VIZ_TYPE_EQ = 2;
	private static final int VIZ_TYPE_FFT = 3;

	/**
	 * Volatile because spectrumEnabled reads it from FFTProvider's calculator thread, while click
	 * handling changes it.
	 */
	private static volatile int mCurrentVizType;
	private static final int VIZ_TYPES_COUNT = 3;

	private static int OSC_COLOR = 0xBBFFFFFF;
	private static int OSC_TRANSL_COLOR = 0x33FFFFFF;
	private static OscView mLastInstance;
	/**
	 * With 0, every updateSamplesData call requests a redraw: the counter reaches 1, which exceeds
	 * 0, and is reset.
	 */
	private static int FRAMES_INTERVAL = 0;
	private static Paint mOscPaint;
	private static Paint mOscCachePaint;
	private static Paint mOscFadePaint;
	private static Paint mOscCleanPaint;
	private static Bitmap mCache;
	private static Canvas mCacheCanvas;
	private static int mFramesCounter;
	private static boolean mVisible;
	private static int mVisibleWidth;
	private static int mVisibleHeight;
	private static Rect mPadding;
	private static Rect mDrawingArea;
	/**
	 * Latest mono samples, written by updateSamplesData and read by the draw methods under the
	 * mOscPaint lock.
	 */
	private static short[] mBackBuffer;
	private static int mEqBinsSpace;
	private static int mEqBinsLimitsLinesSize;

	public static boolean spectrumEnabled() {return mCurrentVizType == VIZ_TYPE_EQ;}

	static {
		mOscPaint = new Paint();
		mOscPaint.setAntiAlias(true);
		mOscPaint.setColor(OSC_COLOR);

		mOscCachePaint = new Paint(Paint.FILTER_BITMAP_FLAG);

		mOscFadePaint = new Paint();
		mOscFadePaint.setColor(0x55000000);
		mOscFadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		mOscCleanPaint = new Paint();
		mOscCleanPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		mFramesCounter = 0;
		mVisible = false;
		mPadding = new Rect();
		mDrawingArea = new Rect();
		mBackBuffer = new short[SamplesBuffer.MONO_BUFFERSIZE];

		// Gap between spectrum bars and the thickness of the peak markers, both at least 1 pixel
		// even when density scaling rounds to 0.
		mEqBinsSpace = Resources.intByDensity(1);
		if (mEqBinsSpace < 1) mEqBinsSpace = 1;

		mEqBinsLimitsLinesSize = Resources.intByDensity(1);
		if (mEqBinsLimitsLinesSize < 1) mEqBinsLimitsLinesSize = 1;
	}

	private CQTProvider.CQTListener mCQTListener;

	public OscView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.osc_background);
		mPadding.set(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());

		// The mode is static, so each new instance reloads it from preferences and overrides
		// whatever any earlier instance held.
		mCurrentVizType = PreferenceManager.getDefaultSharedPreferences(context).getInt(SETTING_ID, VIZ_TYPE_OSC);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycles 0 → 1 → 2, and 2 + 1 == VIZ_TYPES_COUNT wraps back to the oscilloscope.
				// commit() writes the preference synchronously.
				int new_type = mCurrentVizType + 1;
				if (new_type == VIZ_TYPES_COUNT) new_type = VIZ_TYPE_OSC;
				mCurrentVizType = new_type;
				PreferenceManager.getDefaultSharedPreferences(v.getContext()).edit().putInt(SETTING_ID, new_type).commit();
			}
		});

		mCQTListener = new CQTProvider.CQTListener() {
			@Override
			public void cqtUpdated() {invalidate();}
		};
		CQTProvider.registerForUpdates(mCQTListener);

		mLastInstance = this;
	}

	private final static void buildCache() {
		if (mVisibleWidth > 0 && mVisibleHeight > 0) {
			mCache = Bitmap.createBitmap(mVisibleWidth, mVisibleHeight, Bitmap.Config.ARGB_8888);
			mCacheCanvas = new Canvas(mCache);
		}
	}

	public final static void updateSamplesData(short[] mono_samples) {
		// Skips copying when no activity is displayed or before the first measure, leaving the
		// previous samples in place.
		synchronized (mOscPaint) {
			if (ModiActivity.isAnyActivityDisplaying()) {
				if (mVisibleWidth > 0) {
					int buffer_length = mono_samples.length;
					for (int i = 0; i < buffer_length; i++) {
						// Copies at most mVisibleWidth + 1 samples, indices 0 to mVisibleWidth.
						if (i > mVisibleWidth) break;
						mBackBuffer[i] = mono_samples[i];
					}

					mFramesCounter++;
					if (mFramesCounter > FRAMES_INTERVAL) {
						mFramesCounter = 0;
						OscView oscV = mLastInstance;
						if (oscV != null) oscV.postInvalidate();
					}
				}
			}
		}
	}

	public final static void postOscInvalidate() {
	}

	/**
	 * Zeroes the samples and clears the trail bitmap to transparent with CLEAR. It does nothing
	 * until a cache exists.
	 */
	public final static void resetOsc() {
		synchronized (mOscPaint) {
			if (mCacheCanvas != null) {
				int buffer_length = mBackBuffer.length;
				for (int i = 0; i < buffer_length; i++) {
					mBackBuffer[i] = 0;
				}
				mCacheCanvas.drawPaint(mOscCleanPaint);
				OscView oscV = mLastInstance;
				if (oscV != null) oscV.postInvalidate();
			}
		}
	}

	@Override
	public void onMeasure(int wspec, int hspec) {
		int width = MeasureSpec.getSize(wspec);
		int height = MeasureSpec.getSize(hspec);
		// Takes the spec sizes whatever the spec mode, with a minimum height of 48 px. The
		// drawable area is that size minus the padding captured in the constructor.
		if (height < 48) height = 48;
		mVisibleWidth = width - mPadding.left - mPadding.right;
		mVisibleHeight = height - mPadding.top - mPadding.bottom;
		mDrawingArea.right = mVisibleWidth;
		mDrawingArea.bottom = mVisibleHeight;
		setMeasuredDimension(width, height);
	}

	private float mEqBinWidth;

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			buildCache();

			float width = r-l;
			// Splits the full layout width, padding included, into CQT_SIZE bars separated by
			// CQT_SIZE - 1 gaps. For example, 400 px, 40 bars and 1 px gaps give (400 - 39) / 40 =
			// 9.025 px per bar.
			float spectrum_space = width - mEqBinsSpace*(CQTProvider.CQT_SIZE-1);
			mEqBinWidth = spectrum_space/CQTProvider.CQT_SIZE;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the static update methods from invalidating a detached view; a newer instance is
		// left in place.
		if (mLastInstance == this) mLastInstance = null;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus) {
			mVisible = true;
		} else {
			mVisible = false;
		}
	}

	private final static RectF mSpectrumBinRect = new RectF();

	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		if (mBackBuffer == null) return;
		// No drawing in any mode until onLayout has built the cache, which needs positive visible
		// width and height.
		if (mCache == null) return;
		else {
			synchronized (mOscPaint) {
				switch (mCurrentVizType) {
					case VIZ_TYPE_DOT: {
						drawOscDot(canvas);
						break;
					}

					case VIZ_TYPE_EQ: {
						drawSpectrum(canvas);
						break;
					}

					case VIZ_TYPE_OSC:
					case VIZ_TYPE_FFT:
					default: {
						drawOsc(canvas);
					}
				}
			}
		}
	}

	private void drawSpectrum(Canvas c) {
		final CQTProvider.Spectrum spectrum = CQTProvider.SPECTRUM;
		final RectF bin = mSpectrumBinRect;
		mOscPaint.setAntiAlias(true);

		final float height, bin_width;
		final Paint osc_paint = mOscPaint;
		final int spectrum_bins_space = mEqBinsSpace;
		final int spectrum_bins_limits_lines_size = mEqBinsLimitsLinesSize;
		height = mDrawingArea.height();
		bin_width = mEqBinWidth;

		bin.set(0, 0, bin_width, height);

		c.save();
		for (int i = 0; i < CQTProvider.CQT_SIZE; ++i) {
			// Bar heights treat the bin values as fractions of the view height: 0.25 on a 200 px
			// view draws from y = 150 to 200.
			bin.top = height - CQTProvider.SPECTRUM_BINS[i]*height;
			osc_paint.setStyle(Paint.Style.FILL);
			osc_paint.setColor(0x60FFFFFF);
			c.drawRect(bin, osc_paint);

			osc_paint.setColor(0x70FFFFFF);
			// Peak marker: a strip mEqBinsLimitsLinesSize pixels high whose bottom sits at the
			// held peak height.
			bin.bottom = height - spectrum.getBinLimitValue(height, i);
			bin.top = bin.bottom - spectrum_bins_limits_lines_size;
			c.drawRect(bin, osc_paint);

			bin.bottom = height;
			// The bar rectangle stays at x = 0 while the canvas shifts one bar plus one gap per
			// bin; save and restore undo the total shift.
			c.translate(spectrum_bins_space + bin_width, 0);
		}
		c.restore();

		// Resets the shared paint's style and colour, which the scope modes use as they are.
		osc_paint.setStyle(Paint.Style.STROKE);
		osc_paint.setColor(OSC_COLOR);
		// Keeps requesting frames while any peak is still dropping, even without new spectrum
		// data.
		if (spectrum.tick()) invalidate();
	}

	/**
	 * Maps a sample from the 16-bit range to a y position with (s + 32767) * h / 65535. On a 100
	 * px view, 32767 gives 100, 0 gives 49 and -32768 gives 0 after integer truncation.
	 */
	private void drawOsc(Canvas canvas) {
		int value, new_value;
		final int length = mBackBuffer.length;
		if (mVisibleWidth <= 1152)
			value = (mBackBuffer[0] + 32767) * mVisibleHeight / 65535;
		else
			value = (mBackBuffer[0] + 32767) * mVisibleHeight / 65535;

		// DST_OUT with alpha 0x55 keeps about two thirds (170/255) of the existing alpha, so older
		// traces fade over a few frames.
		mOscFadePaint.setColor(0x55000000);
		mCacheCanvas.drawPaint(mOscFadePaint);

		mOscPaint.setAntiAlias(true);
		for (int i = 1; i < length; i++) {
			if (i > mVisibleWidth) break;
			if (mVisibleWidth <= 1152)
				new_value = (mBackBuffer[i] + 32767) * mVisibleHeight / 65535;
			else
				new_value = (mBackBuffer[i] + 32767) * mVisibleHeight / 65535;
			// Up to 2000 px, samples are placed 2 px apart; above that, 4 px apart. Wider views
			// stop once i passes width / 2 or width / 4, so the trace spans about the view width.
			if (mVisibleWidth <= 1152) {
				mCacheCanvas.drawLine((i - 1) * 2, value, i * 2, new_value, mOscPaint);
			} else if (mVisibleWidth > 2000) {
				mCacheCanvas.drawLine((i - 1) * 4, value, i * 4, new_value, mOscPaint);
				if (i > mVisibleWidth / 4) break;
			} else {
				mCacheCanvas.drawLine((i - 1) * 2, value, i * 2, new_value, mOscPaint);
				if (i > mVisibleWidth / 2) break;
			}
			value = new_value;
		}

		// The cache is drawn at the padding offset because onMeasure sized it to the area inside
		// the padding.
		canvas.save();
		canvas.translate(mPadding.left, mPadding.top);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			canvas.drawBitmap(mCache, 0, 0, mOscCachePaint);
		else
			canvas.drawBitmap(mCache, 0, 0, null);
		canvas.restore();
	}

	private void drawOscDot(Canvas canvas) {
		final int length = mBackBuffer.length;

		// A fade of alpha 0x1A removes only about a tenth of the alpha per frame, so dots leave
		// longer trails than the line mode.
		mOscFadePaint.setColor(0x1A000000);

		mCacheCanvas.drawPaint(mOscFadePaint);

		// Antialiasing is turned off for the dots. drawSpectrum and drawOsc turn it back on.
		mOscPaint.setAntiAlias(false);
		for (int i = 0; i < length; i++) {
			if (i > mVisibleWidth) break;
			int new_value;
			if (mVisibleWidth <= 1152)
				new_value = (mBackBuffer[i] + 32767) * mVisibleHeight / 65535;
			else
				new_value = (mBackBuffer[i] + 32767) * mVisibleHeight / 65535;
			// Up to 1152 px, dots go one per pixel; up to 2000 px, 2 px apart; above that, 4 px
			// apart.
			if (mVisibleWidth <= 1152) {
				mCacheCanvas.drawPoint(i, new_value, mOscPaint);
			} else if (mVisibleWidth > 2000) {
				mCacheCanvas.drawPoint(i * 4, new_value, mOscPaint);
				if (i > mVisibleWidth / 4) break;
			} else {
				mCacheCanvas.drawPoint(i * 2, new_value, mOscPaint);
				if (i > mVisibleWidth / 2) break;
			}
		}

		canvas.save();
		canvas.translate(mPadding.left, mPadding.top);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			canvas.drawBitmap(mCache, 0, 0, mOscCachePaint);
		else
			canvas.drawBitmap(mCache, 0, 0, null);
		canvas.restore();
	}
}
