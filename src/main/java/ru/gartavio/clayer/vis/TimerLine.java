/*
 * Shows elapsed playback time as H:MM:SS over a dim background string drawn with the same
 * LED-style font. The static append accumulates milliseconds and asks the last constructed
 * instance to recompute. The text is rebuilt and a redraw posted only when the displayed second
 * changes and an activity is displayed. reset zeroes the count and blanks the text.
 */
package ru.gartavio.clayer.vis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import ru.ixtelor.dubsteponline.Resources;
import ru.ixtelor.dubsteponline.activities.ModiActivity;

public class TimerLine extends View {
	private static int ACTIVE_LED_COLOR = 0xFFFFFFFF;
	private static int INACTIVE_LED_COLOR = 0x11FFFFFF;
	private static String INACTIVE_LEDS = "™™™™™™™";
	private static float mMilliseconds;
	private static Typeface mFont;
	/**
	 * Last constructed view, reached by the static append and reset; it is cleared when that view
	 * detaches.
	 */
	private static TimerLine mInstance;

	private TextPaint mActiveLedPaint;
	private TextPaint mInactiveLedPaint;
	private String mActiveLeds;
	private int mLastM;
	private int mLastS;
	private int mLastH;
	private float mMeasuredWidth;
	private static boolean mVisible;

	public TimerLine(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The font is loaded once and shared by later instances; if the asset fails to load, the
		// monospace typeface is used.
		if (mFont == null) {
			try {
				mFont = Typeface.createFromAsset(this.getContext().getAssets(), "led_font.ttf");
			} catch (Throwable err) {
				mFont = Typeface.MONOSPACE;
			}
		}

		mActiveLedPaint = new TextPaint();
		mActiveLedPaint.setAntiAlias(true);
		mActiveLedPaint.setTypeface(mFont);
		mActiveLedPaint.setColor(ACTIVE_LED_COLOR);
		mActiveLedPaint.setShadowLayer(Resources.floatByDensity(3), 0, 0, ACTIVE_LED_COLOR);

		mInactiveLedPaint = new TextPaint();
		mInactiveLedPaint.setAntiAlias(true);
		mInactiveLedPaint.setTypeface(mFont);
		mInactiveLedPaint.setColor(INACTIVE_LED_COLOR);

		DisplayMetrics metrics = this.getContext().getResources().getDisplayMetrics();
		// Listed density buckets get fixed pixel sizes; any other density scales 24 by the display
		// density, so 3.0 gives 72 px.
		switch (metrics.densityDpi) {
			case DisplayMetrics.DENSITY_HIGH: {
				mActiveLedPaint.setTextSize(33);
				break;
			}
			case DisplayMetrics.DENSITY_LOW: {
				mActiveLedPaint.setTextSize(16);
				break;
			}
			case DisplayMetrics.DENSITY_MEDIUM: {
				mActiveLedPaint.setTextSize(24);
				break;
			}
			case DisplayMetrics.DENSITY_TV: {
				mActiveLedPaint.setTextSize(24);
				break;
			}
			case DisplayMetrics.DENSITY_XHIGH: {
				mActiveLedPaint.setTextSize(42);
				break;
			}

			default: mActiveLedPaint.setTextSize(24 * getContext().getResources().getDisplayMetrics().density);
		}

		mInactiveLedPaint.setTextSize(mActiveLedPaint.getTextSize());

		mActiveLeds = "";
		// The width comes from the background string, so the view does not resize as the time text
		// changes.
		mMeasuredWidth = mActiveLedPaint.measureText(INACTIVE_LEDS);
		mInstance = this;
	}

	public final static void append(float millis) {
		mMilliseconds += millis;
		TimerLine instance = mInstance;
		if (instance != null) instance.computeTimerLine();
	}

	public final static void reset() {
		mMilliseconds = 0;
		TimerLine instance = mInstance;
		if (instance != null) instance.resetTimerLine();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mInstance == this) mInstance = null;
	}

	/**
	 * Gaining focus recomputes because computeTimerLine skips updates while no activity is
	 * displayed.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus) {
			mVisible = true;
			computeTimerLine();
		} else {
			mVisible = false;
		}
	}

	private final synchronized void computeTimerLine() {
		if (ModiActivity.isAnyActivityDisplaying()) {
			// Hours wrap at 24. For example, 3,725,000 ms is 3725 s, which gives h = 1, m = 2, s =
			// 5 and the text "1:02:05".
			int seconds = (int) (mMilliseconds / 1000f);
			int h = seconds / 3600 % 24;
			int m = seconds / 60 % 60;
			int s = seconds % 60;

			// Returns early when the second has not changed, but only while text is shown, so
			// blank text is always rebuilt.
			if ((mActiveLeds.length() != 0) && (mLastH == h) && (mLastM == m) && (mLastS == s)) return;

			// Zero time shows no text at all rather than "0:00:00".
			if (mMilliseconds == 0) {
				mActiveLeds = "";
				postInvalidate();
			} else {
				mLastH = h;
				mLastM = m;
				mLastS = s;

				String sh = normalizeStringLength(String.valueOf(h), "0", 1);
				String sm = normalizeStringLength(String.valueOf(m), "0", 2);
				String ss = normalizeStringLength(String.valueOf(s), "0", 2);
				String total = sh + ":" + sm + ":" + ss;

				mActiveLeds = total;
				postInvalidate();
			}
		}
	}

	/**
	 * Clearing the cached h/m/s and the text makes the next computeTimerLine rebuild the string.
	 */
	private final synchronized void resetTimerLine() {
		mMilliseconds = 0;
		mLastH = 0;
		mLastM = 0;
		mLastS = 0;
		mActiveLeds = "";
		postInvalidate();
	}

	/**
	 * Prepends symb until s reaches len; for example, ("7", "0", 2) gives "07". Strings already
	 * that long are returned unchanged.
	 */
	public final static String normalizeStringLength(String s, String symb, int len) {
		if (s.length() >= len) {
			return s;
		}
		for (; s.length() < len; ) s = symb + s;
		return s;
	}

	@Override
	public void onMeasure(int wspec, int hspec) {
		// Ignores the measure specs. The 10 px adds 5 px on each side, matching the translate(5,
		// 0) in dispatchDraw, and the height equals the text size.
		setMeasuredDimension((int) (mMeasuredWidth + 10), (int) mActiveLedPaint.getTextSize());
	}

	@Override
	public synchronized void dispatchDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(5, 0);
		mActiveLedPaint.setColor(INACTIVE_LED_COLOR);
		// Both strings share the baseline textSize - descent, so the active digits overlay the
		// background string.
		canvas.drawText(INACTIVE_LEDS, 0, mInactiveLedPaint.getTextSize() - mInactiveLedPaint.descent(), mInactiveLedPaint);
		mActiveLedPaint.setColor(ACTIVE_LED_COLOR);
		canvas.drawText(mActiveLeds, 0, mActiveLedPaint.getTextSize() - mActiveLedPaint.descent(), mActiveLedPaint);
		canvas.restore();
	}
}
