package ru.ixtelor.dubsteponline.controls.help;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import ru.ixtelor.dubsteponline.NoiseApp;

import unnamed.AppFiles;
import unnamed.ThemeColors;
import unnamed.TintUtils;
import unnamed.TintUtils.TintListener;

/**
 * Interactive finger menu widget.
 **/
public class FingerMenuDemo extends View implements TintListener {

	public static final String TAG = "FingerMenuDemo";
	
	/**
	 * Stores menu item data.
	 **/
	public static class MenuItem {
		public int id;
		public Drawable icon;
		public String label;
		public MenuItem(int id, String label, int drawable_id) {
			this.id = id;
			this.label = label;
			
			Resources res = NoiseApp.instance.getResources();
			this.icon = res.getDrawable(drawable_id);
		}
		
		public MenuItem(int id, int label_id, int drawable_id) {
			this.id = id;
			this.label = AppFiles.getString(label_id);
			
			Resources res = NoiseApp.instance.getResources();
			this.icon = res.getDrawable(drawable_id);
		}
	}

	// radii of the menu wheel
	public float outerRadius, innerRadius;
	public float ringWidth;
	
	// paint used for all drawing operations
	public Paint paint;

	// menu item currently selected (or -1 if no item is selected)
	public int selectedIndex = -1;
	
	// distance the sectors slide in from during the transition
	public int slideDistance;
	
	public float strokeWidth;
	public float transitionFraction = 0.0f;
	
	// colors used to draw various parts of the widget
	public int tintColor;
	public int selectedColor;
	public int pressedColor;
	public int idleColor;
	public int centerDotColor;
	public int centerRingColor;
	public int strokeColor;
	
	// angles start values (in degrees)
	public static final float ANGLE_TOP_START    = -135.0f;
	public static final float ANGLE_RIGHT_START  =  -45.0f;
	public static final float ANGLE_BOTTOM_START =   45.0f;
	public static final float ANGLE_LEFT_START   =  135.0f;
	
	// maximum angle to prevent Path from drawing a full circle if sweep angle == 360
	public static final float MAX_SWEEP_ANGLE = 359.9999f;
	
	// single Path and a pair of RectF objects used for all drawing operations
	public static final Path sectorPath = new Path();
	public static final RectF outerRect = new RectF();
	public static final RectF innerRect = new RectF();
	
	/**
	 * Draws a wedge-shaped sector path onto the canvas.
	 * 
	 * @param canvas Canvas onto which the sector path is drawn.
	 * @param x x-coordinate of circle's centerpoint.
	 * @param y y-coordinate of circle's centerpoint.
	 * @param innerRadius  inner radius of the sector.
	 * @param outerRadius  outer radius of the sector.
	 * @param startAngle  starting angle in degrees.
	 * @param sweepAngle  sweep angle in degrees.
	 * @param paint Paint instance for drawing the path.
	 */
	public static void drawSector(Canvas canvas, float x, float y, float innerRadius, float outerRadius, float startAngle, float sweepAngle, Paint paint) {
		// Both directions are clamped, so a negative sweep, which runs counter-clockwise, stays
		// under the same limit.
		if (sweepAngle >  MAX_SWEEP_ANGLE) sweepAngle =  MAX_SWEEP_ANGLE;
		if (sweepAngle < -MAX_SWEEP_ANGLE) sweepAngle = -MAX_SWEEP_ANGLE;
		  
		outerRect.set(x - outerRadius, y - outerRadius, x + outerRadius, y + outerRadius);
		innerRect.set(x - innerRadius, y - innerRadius, x + innerRadius, y + innerRadius);
		  
		// The path and rects are static and shared by every instance, so they are reset on each
		// call and drawing has to stay on one thread.
		sectorPath.rewind();
		
		double rad_angle = Math.toRadians(startAngle);
		// The outline goes from the inner start point out to the outer start, along the outer arc,
		// back in, and then backwards along the inner arc, which gives a ring sector. Angles are
		// degrees clockwise from +x because canvas y grows downward.
		sectorPath.moveTo((float)(x + innerRadius * Math.cos(rad_angle)),
			  			  (float)(y + innerRadius * Math.sin(rad_angle)));
		sectorPath.lineTo((float)(x + outerRadius * Math.cos(rad_angle)),
						  (float)(y + outerRadius * Math.sin(rad_angle)));
		
		sectorPath.arcTo(outerRect, startAngle, sweepAngle);
		
		rad_angle = Math.toRadians(startAngle + sweepAngle);
		sectorPath.lineTo((float)(x + innerRadius * Math.cos(rad_angle)),
						  (float)(y + innerRadius * Math.sin(rad_angle)));
		
		// The negative sweep ends the inner arc at the first point, so the wedge closes without
		// closePath.
		sectorPath.arcTo(innerRect, startAngle + sweepAngle, -sweepAngle);
		canvas.drawPath(sectorPath, paint);
	}
	
	public MenuItem[] items = new MenuItem[4];
	public boolean[] itemEnabled = new boolean[]{ true, true, true, true };
	
	private void init(Context context) {
		// In the layout editor nothing is set up, and dispatchDraw also returns early there, so
		// the null paint and resources are never touched.
		if (isInEditMode()) return;
		Resources res = context.getResources();
		
		slideDistance = AppFiles.dpToPxInt(100);

		strokeWidth = 7f;
		
		// Black at alpha 0x77, used for sectors that are not selected.
		idleColor = 0x77000000;
		
		float ring_width = AppFiles.dpToPx(45);
		float inner_radius = AppFiles.dpToPx(40);
		
		this.innerRadius = inner_radius;
		// outerRadius is the sum of both dp values. With 40dp and 45dp the ring spans 40dp to 85dp
		// from the center, is 45dp thick, and ringWidth is 45dp.
		this.outerRadius = ring_width+inner_radius;
		this.ringWidth = this.outerRadius - this.innerRadius;

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		setTint(ThemeColors.currentColor());
	}
	
	private int computeFilterColor() {
		int tintColor = this.tintColor;
		int color_filter_color;
		float filter_hsv[] = new float[3];
		final boolean neut = TintUtils.isNeutral(tintColor);
		
		Color.colorToHSV(tintColor, filter_hsv);
		final float filter_saturation = neut ? 0.0f : 0.4f;
		filter_hsv[1] = filter_saturation;
		
		final float filter_value = 0.8f;
		filter_hsv[2] = filter_value;
		
		// Only the RGB of the HSV result is kept, and the filter color is forced fully opaque.
		color_filter_color = Color.HSVToColor(filter_hsv) & 0x00ffffff;
		color_filter_color |= 0xff000000;
		
		return color_filter_color;
	}
	
	public FingerMenuDemo(Context context) {
		super(context);
		init(context);
	}

	public FingerMenuDemo(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FingerMenuDemo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FingerMenuDemo(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}
	
	private void drawItemOverlay(Canvas canvas, int item_index) {
		// Item icons are currently not drawn over the sectors.
	}
	
	@Override
	public void dispatchDraw(Canvas canvas) {
		if (isInEditMode()) return;

		final float oR = outerRadius;
		final float iR = innerRadius;
		
		final int w = getWidth();
		final int h = getHeight();
		
		final float cx = 0.5f * w;
		final float cy = 0.5f * h;

		final float tf = transitionFraction;
		final Paint p = paint;
		
		// The selection highlight appears only once the transition has fully finished. While the
		// sectors are moving, all four use idleColor.
		final int selected_idx = transitionFraction == 1.0f ? selectedIndex : -1;
		
		p.setStyle(Paint.Style.FILL);

		// Sectors slide in from slideDistance away: at fraction 0 they are 100dp out, at 0.5 they
		// are 50dp out, and at 1 they meet at the center.
		final float dst_from_center = slideDistance * (1.0f - transitionFraction);
		final float dx = dst_from_center;
		final float dy = dst_from_center;
		
		// top     =   [-135; -045]
		// right   =   [-045; +045]
		// bottom  =   [+045; +135]
		// left    =   [+135; +225]

		// top
		canvas.save();
		canvas.translate(0, -dy);
		p.setColor(selected_idx == 0 ? selectedColor : idleColor);
		// setColor resets alpha to the color's own value, so every part is scaled by the fraction
		// again. For example, idleColor alpha 119 at 0.5 gives 59.
		p.setAlpha((int)(tf * p.getAlpha()));
		// The top sector starts at -135 and sweeps 90 degrees clockwise to -45.
		drawSector(canvas, cx, cy, iR, oR, ANGLE_TOP_START, 90, p);
		drawItemOverlay(canvas, 0);
		canvas.restore();
		
		// right
		canvas.save();
		canvas.translate(dx, 0);
		p.setColor(selected_idx == 1 ? selectedColor : idleColor);
		p.setAlpha((int)(tf * p.getAlpha()));
		drawSector(canvas, cx, cy, iR, oR, ANGLE_RIGHT_START, 90, p);
		drawItemOverlay(canvas, 1);
		canvas.restore();

		// bottom
		canvas.save();
		canvas.translate(0, dy);
		p.setColor(selected_idx == 2 ? selectedColor : idleColor);
		p.setAlpha((int)(tf * p.getAlpha()));
		drawSector(canvas, cx, cy, iR, oR, ANGLE_BOTTOM_START, 90, p);
		drawItemOverlay(canvas, 2);
		canvas.restore();

		// left
		canvas.save();
		canvas.translate(-dx, 0);
		p.setColor(selected_idx == 3 ? selectedColor : idleColor);
		p.setAlpha((int)(tf * p.getAlpha()));
		drawSector(canvas, cx, cy, iR, oR, ANGLE_LEFT_START, 90, p);
		drawItemOverlay(canvas, 3);
		// Paint state is not undone by restore. The second pass outlines all four sectors with a
		// width-0 hairline in strokeColor.
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(0);
		p.setColor(strokeColor);
		p.setAlpha((int)(tf * p.getAlpha()));
		canvas.restore();

		// top
		canvas.save();
		canvas.translate(0, -dy);
		drawSector(canvas, cx, cy, iR, oR, ANGLE_TOP_START, 90, p);
		canvas.restore();
		
		// right
		canvas.save();
		canvas.translate(dx, 0);
		drawSector(canvas, cx, cy, iR, oR, ANGLE_RIGHT_START, 90, p);
		canvas.restore();

		// bottom
		canvas.save();
		canvas.translate(0, dy);
		drawSector(canvas, cx, cy, iR, oR, ANGLE_BOTTOM_START, 90, p);
		canvas.restore();

		// left
		canvas.save();
		canvas.translate(-dx, 0);
		drawSector(canvas, cx, cy, iR, oR, ANGLE_LEFT_START, 90, p);
		canvas.restore();
		
		p.setStrokeWidth(strokeWidth);
		p.setColor(centerRingColor);
		p.setAlpha((int)(tf * p.getAlpha()));
		// The ring radius includes dx, so it closes in on the outer radius as the sectors arrive.
		canvas.drawCircle(cx, cy, dx + oR, p);

		p.setStrokeWidth(0);
		p.setColor(centerDotColor);
		p.setAlpha((int)(tf * p.getAlpha()));
		canvas.drawCircle(cx, cy, dx + oR, p);
	}
	
	@Override
	public void setTint(int color) {
		tintColor = color;
		final boolean neut = TintUtils.isNeutral(color);
		
		float hsv[] = new float[3];
		Color.colorToHSV(tintColor, hsv);

		final float selected_value = 0.6f;
		hsv[2] = selected_value;
		// Alpha comes from the constant and RGB from the tint hue at value 0.6.
		selectedColor = 0xaa000000 | (Color.HSVToColor(hsv) & 0x00ffffff);
		
		// The pressed color keeps the hue but uses 80% of the saturation and a dark value of 0.2.
		hsv[1] *= 0.8f;
		hsv[2] = 0.2f;
		pressedColor = 0xaa000000 | (Color.HSVToColor(hsv) & 0x00ffffff);
		
		// Neutral tints get zero saturation, so the derived colors are grays.
		final float filter_saturation = neut ? 0.0f : 0.4f;
		final float filter_value = 0.7f;
		hsv[1] = filter_saturation;
		hsv[2] = filter_value;
		centerDotColor = 0xaa000000 |  (Color.HSVToColor(hsv) & 0x00ffffff);
		
		centerRingColor = 0x44000000 |  (Color.HSVToColor(hsv) & 0x00ffffff);
		
		final float stroke_saturation = neut ? 0.0f : 0.4f;
		final float stroke_value = 0.5f;
		hsv[1] = stroke_saturation;
		hsv[2] = stroke_value;
		strokeColor = 0xff000000 | (Color.HSVToColor(hsv) & 0x00ffffff);
		
		int filter_color = computeFilterColor();
		// Empty item slots are skipped. Items assigned after this call keep their old filter until
		// setTint runs again.
		for (int i = 0; i < items.length; ++i) {
			final MenuItem item = items[i];
			if (item == null) continue;
			
			Drawable drawable = item.icon;
			drawable.setColorFilter(filter_color, TintUtils.MODE);
		}
		
		invalidate();
	}
	
	/**
	 * Selects the item with the specified index.
	 * 
	 * @param index index of the item to select
	 */
	public void setSelectedItem(int index) {
		// Any negative index becomes -1, and an index past the array also clears the selection.
		if (index < 0) index = -1;
		selectedIndex = index < items.length ? index : -1;
		this.invalidate();
	}
	
	public void setTransitionFraction(float transitionFraction) {
		// Clamping keeps the alpha products within 0..255 and lets the exact comparison with 1.0f
		// in dispatchDraw succeed.
		if (transitionFraction < 0) transitionFraction = 0;
		if (transitionFraction > 1) transitionFraction = 1;
		this.transitionFraction = transitionFraction;
		invalidate();
	}
}
