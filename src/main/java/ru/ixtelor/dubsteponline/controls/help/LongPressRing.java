/*
 * Draws a long-press indicator: a clockwise arc starting at 12 o'clock and a translucent filled
 * disc, each scaled about the view's center. Callers drive it through the setters, which clamp
 * their input and call invalidate, and dispatchDraw reads the resulting fields on the next pass.
 * The single Paint is shared by both shapes, so dispatchDraw resets its alpha and style before
 * drawing each one.
 */
package ru.ixtelor.dubsteponline.controls.help;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import unnamed.AppFiles;
import unnamed.TintUtils;
import unnamed.TintUtils.TintListener;

/**
 * Displays animating circle which represents long click state.
 **/
public class LongPressRing extends View implements TintListener {
	public static final String TAG = "LongPressRing";
	
	public Paint paint;
	public float sweepAngle = 0f;

	public float ringScale = 0;
	public float ringAlpha = 1;
	public float circleScale = 0;

	public final RectF ringRect = new RectF();

	/**
	 * In the layout editor the stroke is 3 raw pixels, without going through AppFiles; elsewhere
	 * it is 3dp converted to pixels.
	 */
	private void initPaint(Context context) {
		final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		p.setStyle(Paint.Style.STROKE);
		if (isInEditMode()) {
			p.setStrokeWidth(3);
		} else {
			p.setStrokeWidth(AppFiles.dpToPx(3));
		}
		p.setStrokeCap(Paint.Cap.BUTT);
		p.setColor(0xff00ff00);
		
		this.paint = p;
	}
	
	public LongPressRing(Context context) {
		super(context);
		initPaint(context);
	}
	
	public LongPressRing(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}
	
	public LongPressRing(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint(context);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public LongPressRing(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initPaint(context);
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		
		final float ring_width = paint.getStrokeWidth();

		canvas.save();
		{
			// A stroke is centered on its path, so insetting by half the stroke width keeps the
			// whole ring inside the view; with a 3px stroke the origin moves by 1.5px and the
			// drawing area shrinks by 3px each way.
			final float pad = 0.5f * paint.getStrokeWidth();
			canvas.translate(pad, pad);
		}
		
		// Size of the internal space.
		final float view_width = getWidth() - 2 * 0.5f * ring_width;
		final float view_height = getHeight() - 2 * 0.5f * ring_width;
		
		canvas.save();

		// A sweep at or near zero skips the arc entirely.
		if (sweepAngle > 0.01f) {
			// Alpha scales from 170 down to 0 with ringAlpha, so a ringAlpha of 0.5 gives 85.
			paint.setAlpha((int)(170 * this.ringAlpha));
			paint.setStyle(Paint.Style.STROKE);
			
			// Draw ring arc.
			final RectF rect = ringRect;
			rect.set(0, 0, view_width, view_height);
			{
				float s = this.ringScale;
				canvas.scale(s, s, view_width * 0.5f, view_height * 0.5f);
			}
			
			// Angle -90 is the top of the oval, so the arc grows clockwise from 12 o'clock.
			canvas.drawArc(rect, -90, sweepAngle, false, paint);
		}
		canvas.restore();
		
		canvas.save();
		
		// The disc is drawn at 85% of circleScale, so a circleScale of 1 fills 0.85 of the ring's
		// rectangle.
		float scale = circleScale * 0.85f;
		if (scale > 0.01f) {
			paint.setAlpha(90);
			paint.setStyle(Paint.Style.FILL);

			final RectF rect = ringRect;
			rect.set(0, 0, view_width, view_height);
			
			canvas.scale(scale, scale, view_width * 0.5f, view_height * 0.5f);
			
			canvas.drawOval(rect, paint);
		}
		canvas.restore();
		
		canvas.restore();
	}

	public void setRingScale(float value) {
		if (value < 0) value = 0;
		if (value > 3) value = 3;
		ringScale = value;
		
		invalidate();
	}
	
	public void setRingAlpha(float value) {
		if (value < 0) value = 0;
		if (value > 1) value = 1;
		ringAlpha = value;

		invalidate();
	}
	
	public void setCircleScale(float value) {
		if (value < 0) value = 0;
		if (value > 3) value = 3;
		circleScale = value;

		invalidate();
	}
	
	/**
	 * Capped just under 360 so the sweep never reaches a full turn.
	 */
	public void setRingSweepAngle(float value) {
		if (value < 0) value = 0;
		if (value > 359.999f) value = 359.999f;
		
		sweepAngle = value;
		invalidate();
	}
	
	@Override
	public void setTint(int color) {
		paint.setColor(TintUtils.withSaturationValue(color, 0.4f, 0.9f));
	}
}
