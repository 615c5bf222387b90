/*
 * Draws a four-sector ring menu around a point, fades and slides it in and out, tracks which
 * sector a pointer is over, and reports the chosen item. show() centres the ring on a touch point,
 * pulled back inside the view and window insets, and starts APPEARING. dispatchDraw advances the
 * state by elapsed time: APPEARING becomes SHOWING and DISAPPEARING becomes DISMISSED, and the
 * state listener is told at each change. updateSelection acts only while SHOWING, and
 * dismiss(false) later delivers the id of a selected, enabled item. setTint derives every colour
 * from one tint.
 */
package ru.ixtelor.dubsteponlinepro.controls;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import ru.ixtelor.dubsteponlinepro.NoiseApp;
import ru.ixtelor.dubsteponlinepro.multithreading.MT;
import ru.ixtelor.dubsteponlinepro.utils.ColorUtils;

import unnamed.DensityUtils;
import unnamed.Logger;
import unnamed.Task;

public class FingerMenu extends View implements ColorUtils.TintListener2
{
	/**
	 * States run DISMISSED, APPEARING, SHOWING, DISAPPEARING, then back to DISMISSED;
	 * dismiss(true) jumps straight to DISMISSED.
	 */
	public enum State
	{
		DISMISSED,
		APPEARING,
		SHOWING,
		DISAPPEARING
	}

	public interface OnItemSelectedListener
	{
		/**
		 * Receives MenuItem.id, not the ITEM_* slot index; it runs through MT.postDelayed 125 ms
		 * after a non-instant dismiss.
		 */
		void onItemSelected(int id);
	}

	public interface OnMenuStateChangedListener
	{
		/**
		 * Called from dispatchDraw when the appear animation ends, not from show().
		 */
		void onMenuShown();
		/**
		 * Called either by dismiss(true) or by dispatchDraw when the disappear animation ends.
		 */
		void onMenuDismissed();
	}

	/**
	 * Label and icon are resolved once at construction through NoiseApp.instance; setMenuItem and
	 * setTint later put a colour filter on the icon Drawable.
	 */
	public static class MenuItem
	{
		private String label;
		private Drawable icon;

		private int id;

		public MenuItem(int id, int labelResId, int iconResId)
		{
			this.id = id;
			this.label = DensityUtils.getString(labelResId);
			this.icon = NoiseApp.instance.getResources().getDrawable(iconResId);
		}

		public MenuItem(int id, String label, int iconResId)
		{
			this.id = id;
			this.label = label;
			this.icon = NoiseApp.instance.getResources().getDrawable(iconResId);
		}
	}

	private static final String TAG = "FingerMenu";

	/**
	 * getAnimInterpolation scales elapsed milliseconds by this value to get animation progress
	 * from 0 to 1.
	 */
	private static final int ANIM_DURATION_MS = 250;

	/**
	 * Canvas angles in degrees, where 0 points along +x and positive angles turn toward +y (down
	 * on screen); with a 90 degree sweep, top covers -135..-45, right -45..45, bottom 45..135 and
	 * left 135..225.
	 */
	private static final float ANGLE_TOP_START = -135;
	private static final float ANGLE_RIGHT_START = -45;
	private static final float ANGLE_BOTTOM_START = 45;
	private static final float ANGLE_LEFT_START = 135;

	/**
	 * drawSector clamps any sweep in either direction to just under a full turn.
	 */
	private static final float MAX_SWEEP_ANGLE = 359.9999f;

	/**
	 * Static scratch objects shared by every instance and call of drawSector; each call overwrites
	 * them, so they carry nothing between calls.
	 */
	private static final Path sectorPath = new Path();

	private static final RectF outerRect = new RectF();
	private static final RectF innerRect = new RectF();

	/**
	 * Slot indexes into menuItems and itemEnabled, and the order in which sectors are painted.
	 */
	public static final int ITEM_TOP = 0;
	public static final int ITEM_RIGHT = 1;
	public static final int ITEM_BOTTOM = 2;
	public static final int ITEM_LEFT = 3;

	private State state;

	private Interpolator appearInterpolator;
	private Interpolator disappearInterpolator;
	/**
	 * SystemClock.elapsedRealtime() in ms at the start of the current animation; show() and
	 * dismiss(false) set it.
	 */
	private long animStartTime = 0;

	/**
	 * A null slot draws no icon or label, and dismiss delivers nothing for it.
	 */
	private MenuItem[] menuItems = new MenuItem[4];
	/**
	 * Disabled items still highlight, in disabledItemColor, but dismiss does not deliver them.
	 */
	private boolean[] itemEnabled = new boolean[] { true, true, true, true };

	private Drawable backgroundDrawable;
	private Paint fillPaint;
	private TextPaint textPaint;

	/**
	 * Read by show() to keep the ring off the system bars; set by fitSystemWindows or
	 * onApplyWindowInsets.
	 */
	private int topInset = 0;
	private int bottomInset = 0;

	private int edgePadding;
	/**
	 * Extra margin by which the background drawable extends past the outer radius on every side.
	 */
	private int backgroundPadding;
	/**
	 * Distance each quarter slides out from its resting place at the far end of an animation.
	 */
	private int slideDistance;
	private int iconHalfSize;

	private float ringWidth;

	/**
	 * -1 means no sector selected; otherwise one of ITEM_*.
	 */
	private int selectedIndex = -1;

	private OnItemSelectedListener onItemSelectedListener;
	private OnMenuStateChangedListener onMenuStateChangedListener;

	private int idleColor;
	private int enabledItemColor;
	private int disabledItemColor;
	private int ringColor;
	private int ringOutlineColor;
	private int outlineColor;

	private float innerRadius;
	private float outerRadius;
	/**
	 * Width of the sector band; icons are centred halfway across it.
	 */
	private float sectorThickness;
	private float labelOffset;

	/**
	 * Ring centre after show() has shifted it inside the view, so it can differ from the touch
	 * point.
	 */
	private int centerX;
	private int centerY;

	private int tint;

	public FingerMenu(Context context)
	{
		super(context);
		initialize(context);
	}

	public FingerMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public FingerMenu(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize(context);
	}

	@TargetApi (Build.VERSION_CODES.LOLLIPOP)
	public FingerMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initialize(context);
	}

	/**
	 * Keeps the tint's hue, sets saturation to 0 for warm tints or 0.4 otherwise and value to 0.8.
	 * For a hue-240 tint that isWarm rejects, that gives RGB (122, 122, 204).
	 */
	private int createIconTint()
	{
		int color = tint;
		boolean isWarm = ColorUtils.isWarm(color);

		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);

		if (isWarm)
		{
			hsv[1] = 0;
		}
		else
		{
			hsv[1] = 0.4f;
		}
		hsv[2] = 0.8f;

		// Drops the alpha from HSVToColor and forces it opaque.
		return 0xFF000000 | (Color.HSVToColor(hsv) & 0x00ffFFFF);
	}

	/**
	 * Builds an annulus sector: inner start point, line out to the outer start, outer arc forward,
	 * line in to the inner end, then inner arc backward to the start. For centre (100,100), innerR
	 * 40, outerR 85 and start -135, the first point is about (71.7, 71.7).
	 */
	public static void drawSector(Canvas canvas, float centerX, float centerY, float innerR, float outerR, float startAngle, float sweepAngle, Paint paint)
	{
		if (sweepAngle > MAX_SWEEP_ANGLE)
		{
			sweepAngle = MAX_SWEEP_ANGLE;
		}
		if (sweepAngle < -MAX_SWEEP_ANGLE)
		{
			sweepAngle = -MAX_SWEEP_ANGLE;
		}

		outerRect.set(centerX - outerR, centerY - outerR, centerX + outerR, centerY + outerR);
		innerRect.set(centerX - innerR, centerY - innerR, centerX + innerR, centerY + innerR);

		sectorPath.rewind();
		double startRad = Math.toRadians(startAngle);

		float x1 = (float)(centerX + Math.cos(startRad) * innerR);
		float y1 = (float)(centerY + Math.sin(startRad) * innerR);

		sectorPath.moveTo(x1, y1);

		float x2 = (float)(centerX + Math.cos(startRad) * outerR);
		float y2 = (float)(centerY + Math.sin(startRad) * outerR);

		sectorPath.lineTo(x2, y2);
		sectorPath.arcTo(outerRect, startAngle, sweepAngle);

		double endRad = Math.toRadians(startAngle + sweepAngle);

		sectorPath.lineTo((float)(centerX + Math.cos(endRad) * innerR), (float)(centerY + Math.sin(endRad) * innerR));
		// The negative sweep runs the inner arc back to the first point, which closes the outline.
		sectorPath.arcTo(innerRect, startAngle + sweepAngle, -sweepAngle);

		canvas.drawPath(sectorPath, paint);
	}

	/**
	 * Draws item icon.
	 * @param index One of the ITEM_* constants.
	 */
	private void drawItemIcon(Canvas canvas, int index)
	{
		// An empty slot draws nothing.
		if (menuItems[index] == null)
		{
			return;
		}

		Drawable icon = menuItems[index].icon;

		int x = 0;
		int y = 0;

		switch (index)
		{
			case ITEM_TOP:
			{
				x = centerX;
				// The icon sits on its sector's axis, midway across the band; with innerRadius
				// 40dp and thickness 45dp that is 62.5dp above centre.
				y = (int)(centerY - innerRadius - sectorThickness / 2);
				break;
			}
			case ITEM_RIGHT:
			{
				x = (int)(centerX + innerRadius + sectorThickness / 2);
				y = centerY;
				break;
			}
			case ITEM_BOTTOM:
			{
				x = centerX;
				y = (int)(centerY + innerRadius + sectorThickness / 2);
				break;
			}
			case ITEM_LEFT:
			{
				x = (int)(centerX - innerRadius - sectorThickness / 2);
				y = centerY;
				break;
			}
		}

		// Disabled icons are drawn at alpha 0x78, enabled ones fully opaque.
		icon.setAlpha(itemEnabled[index] ? 0xFF : 0x78);
		icon.setBounds(x - iconHalfSize, y - iconHalfSize, x + iconHalfSize, y + iconHalfSize);
		icon.draw(canvas);
	}

	/**
	 * Returns -1 once the duration has passed, which dispatchDraw treats as "finished". Otherwise
	 * the decelerate curve gives 1-(1-t)^2, so 125 ms in gives t 0.5 and a result of 0.75.
	 */
	private float getAnimInterpolation()
	{
		float value = (float)(SystemClock.elapsedRealtime() - animStartTime) / ANIM_DURATION_MS;

		if (value > 1f)
		{
			return -1f;
		}

		// Any state other than APPEARING uses the disappear curve; in SHOWING or DISMISSED the
		// result is ignored.
		return state == State.APPEARING ? appearInterpolator.getInterpolation(value) : disappearInterpolator.getInterpolation(value);
	}

	/**
	 * Hides menu background and item icons.
	 * @param instantly If set to true, the menu is dismissed without animation.
	 */
	public void dismiss(boolean instantly)
	{
		// A menu with no parent ignores dismissal.
		if (getParent() == null)
		{
			return;
		}

		Logger.log(TAG, "Handle menu close (instantly =  " + instantly + ")");

		// Only a non-instant dismissal with a listener and a selection delivers anything.
		if (!instantly && onItemSelectedListener != null && selectedIndex >= 0)
		{
			final MenuItem item = menuItems[selectedIndex];
			final boolean enabled = itemEnabled[selectedIndex];

			if (item != null && enabled)
			{
				// The id is captured now, but the listener field is read when the task runs, so
				// replacing it within 125 ms changes who receives it.
				final int id = item.id;

				// Deliver the selection after a short delay.
				MT.postDelayed(new Task() {
					@Override
					public void execute() {
						onItemSelectedListener.onItemSelected(id);
					}
				}, 125);
			}
		}

		// Cleared before the fade, so the next selection starts fresh.
		selectedIndex = -1;

		if (instantly)
		{
			state = State.DISMISSED;

			if (onMenuStateChangedListener != null)
			{
				onMenuStateChangedListener.onMenuDismissed();
			}
		}
		else
		{
			state = State.DISAPPEARING;
			animStartTime = SystemClock.elapsedRealtime();
		}

		invalidate();
	}

	private void initialize(Context context)
	{
		// In the layout editor nothing is set up, and dispatchDraw also returns at once.
		if (isInEditMode())
		{
			return;
		}

		state = State.DISMISSED;

		appearInterpolator = new DecelerateInterpolator();
		disappearInterpolator = new DecelerateInterpolator();

		backgroundDrawable = context.getResources().getDrawable(2131165276);
		edgePadding = DensityUtils.dpToPxInt(24);
		backgroundPadding = DensityUtils.dpToPxInt(200);
		slideDistance = DensityUtils.dpToPxInt(200);
		iconHalfSize = DensityUtils.dpToPxInt(32) / 2;

		ringWidth = 7;

		idleColor = 0x77000000;

		innerRadius = DensityUtils.dpToPx(40);
		// Band width is 45dp, so sectorThickness comes out at 45dp in pixels.
		outerRadius = innerRadius + DensityUtils.dpToPx(45);
		sectorThickness = outerRadius - innerRadius;

		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(DensityUtils.dpToPx(20));

		labelOffset = DensityUtils.dpToPx(20);

		// Has to come after textPaint is created, because setTint sets the text colour.
		setTint(ColorUtils.getCurrentTint());
	}

	@Override
	public void dispatchDraw(Canvas canvas)
	{
		if (isInEditMode())
		{
			return;
		}

		float interpolation = getAnimInterpolation();

		boolean appearing = state == State.APPEARING;
		boolean disappearing = state == State.DISAPPEARING;

		boolean transform = appearing || disappearing;

		if (transform)
		{
			// A negative value is the end-of-animation sentinel: finish the state change and draw
			// this frame at its resting place.
			if (interpolation < 0f)
			{
				switch (state)
				{
					case APPEARING:
					{
						state = State.SHOWING;

						if (onMenuStateChangedListener != null)
						{
							onMenuStateChangedListener.onMenuShown();
						}

						break;
					}

					case DISAPPEARING:
					{
						state = State.DISMISSED;

						if (onMenuStateChangedListener != null)
						{
							onMenuStateChangedListener.onMenuDismissed();
						}

						break;
					}
				}

				Logger.log(TAG, "Animation end");

				appearing = false;
				disappearing = false;
				transform = false;
			}

			// Requests the next frame while animating, plus one more after the animation ends.
			invalidate();
		}

		if (state == State.DISMISSED)
		{
			return;
		}

		// Perform drawing.
		float sectorInnerRadius = innerRadius;
		float sectorOuterRadius = outerRadius;

		int viewportWidth = getWidth();
		int viewportHeight = getHeight();

		float centerX = this.centerX;
		float centerY = this.centerY;

		// Begin transform.
		if (transform)
		{
			// Fades the whole menu as one layer; appearing at 0.75 gives alpha 191. The final
			// restore pops this layer.
			int alpha = (int)(appearing ? 255f * interpolation : 255f * (1f - interpolation));
			canvas.saveLayerAlpha(0, 0, viewportWidth, viewportHeight, alpha, Canvas.ALL_SAVE_FLAG);
		}

		// Draw background.
		backgroundDrawable.setBounds((int)(centerX - sectorOuterRadius - backgroundPadding), (int)(centerY - sectorOuterRadius - backgroundPadding),
				(int)(centerX + sectorOuterRadius + backgroundPadding), (int)(centerY + sectorOuterRadius + backgroundPadding));
		backgroundDrawable.draw(canvas);

		// Draw items.
		Paint fillPaint = this.fillPaint;

		// No highlight or label while animating.
		int selectedIndex = transform ? -1 : this.selectedIndex;

		fillPaint.setStyle(Paint.Style.FILL);

		// Appearing moves from slideDistance down to 0, disappearing from 0 up to slideDistance;
		// each quarter is shifted outward along its own axis.
		float translation = slideDistance * (appearing ? 1 - interpolation : interpolation);

		if (transform)
		{
			canvas.save();
			canvas.translate(0, -translation);
		}

		fillPaint.setColor(selectedIndex == ITEM_TOP ? (itemEnabled[ITEM_TOP] ?  enabledItemColor : disabledItemColor) : idleColor);
		drawSector(canvas, centerX, centerY, sectorInnerRadius, sectorOuterRadius, ANGLE_TOP_START, 90, fillPaint);
		drawItemIcon(canvas, ITEM_TOP);

		if (transform)
		{
			canvas.restore();
			canvas.save();
			canvas.translate(translation, 0);
		}

		fillPaint.setColor(selectedIndex == ITEM_RIGHT ? (itemEnabled[ITEM_RIGHT] ?  enabledItemColor : disabledItemColor) : idleColor);
		drawSector(canvas, centerX, centerY, sectorInnerRadius, sectorOuterRadius, ANGLE_RIGHT_START, 90, fillPaint);
		drawItemIcon(canvas, ITEM_RIGHT);

		if (transform)
		{
			canvas.restore();
			canvas.save();
			canvas.translate(0, translation);
		}

		fillPaint.setColor(selectedIndex == ITEM_BOTTOM ? (itemEnabled[ITEM_BOTTOM] ?  enabledItemColor : disabledItemColor) : idleColor);
		drawSector(canvas, centerX, centerY, sectorInnerRadius, sectorOuterRadius, ANGLE_BOTTOM_START, 90, fillPaint);
		drawItemIcon(canvas, ITEM_BOTTOM);

		if (transform)
		{
			canvas.restore();
			canvas.save();
			canvas.translate(-translation, 0);
		}

		fillPaint.setColor(selectedIndex == ITEM_LEFT ? (itemEnabled[ITEM_LEFT] ?  enabledItemColor : disabledItemColor) : idleColor);
		drawSector(canvas, centerX, centerY, sectorInnerRadius, sectorOuterRadius, ANGLE_LEFT_START, 90, fillPaint);
		drawItemIcon(canvas, ITEM_LEFT);

		// The second pass strokes hairline outlines over all fills, using the same per-quarter
		// translations so each outline follows its fill.
		fillPaint.setStyle(Paint.Style.STROKE);
		fillPaint.setStrokeWidth(0);
		fillPaint.setColor(outlineColor);

		if (transform)
		{
			canvas.restore();
			canvas.save();
			canvas.translate(0, -translation);
		}

		drawSector(canvas, centerX, centerY, sectorInnerRadius, sectorOuterRadius, ANGLE_TOP_START, 90, fillPaint);

		String label = null;

		if (selectedIndex >= 0 && menuItems[selectedIndex] != null)
		{
			label = menuItems[selectedIndex].label;
		}

		if (label != null)
		{
			float textWidth = textPaint.measureText(label);

			// A disabled item's label is drawn at alpha 140.
			textPaint.setAlpha(itemEnabled[selectedIndex] ? 255 : 140);

			// Centres the label above the ring, lifted by the descent so that the text's lowest
			// point sits labelOffset above the outer radius.
			canvas.drawText(label, this.centerX - textWidth / 2, this.centerY - outerRadius - labelOffset - textPaint.descent(), textPaint);
		}

		if (transform)
		{
			canvas.restore();
			canvas.save();
			canvas.translate(translation, 0);
		}

		drawSector(canvas, centerX, centerY, sectorInnerRadius, sectorOuterRadius, ANGLE_RIGHT_START, 90, fillPaint);

		if (transform)
		{
			canvas.restore();
			canvas.save();
			canvas.translate(0, translation);
		}

		drawSector(canvas, centerX, centerY, sectorInnerRadius, sectorOuterRadius, ANGLE_BOTTOM_START, 90, fillPaint);

		if (transform)
		{
			canvas.restore();
			canvas.save();
			canvas.translate(-translation, 0);
		}

		drawSector(canvas, centerX, centerY, sectorInnerRadius, sectorOuterRadius, ANGLE_LEFT_START, 90, fillPaint);

		if (transform)
		{
			canvas.restore();
		}

		// Outside an animation the computed translation is meaningless (the -1 sentinel would give
		// -slideDistance), so it is reset to 0.
		if (transform)
		{
			translation = 0 + translation;
		}
		else
		{
			translation = 0;
		}

		// Ring
		fillPaint.setStrokeWidth(ringWidth);
		fillPaint.setColor(ringColor);
		// The ring radius grows with the slide so the ring expands with the sectors; a wide
		// translucent stroke is drawn first, then a hairline outline.
		canvas.drawCircle(centerX, centerY, sectorOuterRadius + translation, fillPaint);
		fillPaint.setStrokeWidth(0);
		fillPaint.setColor(ringOutlineColor);
		canvas.drawCircle(centerX, centerY, sectorOuterRadius + translation, fillPaint);

		if (transform)
		{
			canvas.restore();
		}
	}

	/**
	 * Updates selected item and changes its color.
	 * @param x X coord of hover position.
	 * @param y Y coord of hover position.
	 */
	public void updateSelection(int x, int y)
	{
		if (getParent() == null)
		{
			return;
		}

		// Hovering is ignored while the menu is animating or dismissed.
		if (state != State.SHOWING)
		{
			return;
		}

		float centerX = this.centerX;
		float centerY = this.centerY;
		float dx = centerX - x;
		float dy = centerY - y;
		float distance = (float)Math.sqrt(dx * dx + dy * dy);

		int index = -1;

		// Anything inside innerRadius clears the selection; there is no outer limit.
		if (distance > innerRadius)
		{
			// Angle of the pointer around the center: 0 points down, 90 points right.
			float angle = (float)(Math.atan2(-dx, -dy) / Math.PI * 180);

			if (angle < 0)
			{
				angle += 360;
			}

			// Pointer straight up gives 180 (TOP) and straight right gives 90 (RIGHT); at exactly
			// 135, up-right, it falls to RIGHT because lower bounds are exclusive.
			if (angle <= 225 && angle > 135)
			{
				index = ITEM_TOP;
			}
			else if (angle <= 135 && angle > 45)
			{
				index = ITEM_RIGHT;
			}
			else if (angle <= 45 || angle > 315)
			{
				index = ITEM_BOTTOM;
			}
			else if (angle <= 315 && angle > 225)
			{
				index = ITEM_LEFT;
			}
		}

		// Redraws only when the selection changes.
		if (selectedIndex != index)
		{
			selectedIndex = index;
			invalidate();
		}
	}

	/**
	 * Shows menu at given coords.
	 */
	public void show(int x, int y)
	{
		// Only SHOWING is skipped, so calling during an animation restarts APPEARING.
		if (state == State.SHOWING)
		{
			return;
		}

		if (getParent() == null)
		{
			return;
		}

		state = State.APPEARING;

		animStartTime = SystemClock.elapsedRealtime();

		// Prevent menu from hanging off the screen.
		centerX = x;
		centerY = y;

		int viewportWidth = getWidth();
		// The usable height excludes the bottom inset.
		int viewportHeight = getHeight() - bottomInset;

		int cornerStartX = (int)(centerX - outerRadius - edgePadding);
		// The top bound also reserves room for the label: labelOffset plus the text size.
		int cornerStartY = (int)(centerY - outerRadius - (edgePadding + labelOffset + textPaint.getTextSize()));
		int cornerEndX = (int)(centerX + outerRadius + edgePadding);
		int cornerEndY = (int)(centerY + outerRadius + edgePadding);

		// With outerRadius 255px and edgePadding 72px, a touch at x=100 gives cornerStartX -227,
		// so centerX moves to 327. If the view is too small for both bounds, the right and bottom
		// checks run last and win.
		if (cornerStartX < 0)
		{
			centerX -= cornerStartX;
		}

		if (cornerStartY < topInset)
		{
			centerY -= (cornerStartY - topInset);
		}

		if (cornerEndX > viewportWidth)
		{
			centerX += viewportWidth - cornerEndX;
		}

		if (cornerEndY > viewportHeight)
		{
			centerY += viewportHeight - cornerEndY;
		}

		invalidate();

		Logger.log(TAG, "Handle menu open at " + x + "x" + y);
	}

	@Override
	@SuppressWarnings (value = "deprecation")
	public boolean fitSystemWindows(Rect insets)
	{
		// Let the old API do its work.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH)
		{
			topInset = insets.top;
			bottomInset = insets.bottom;
			setPadding(0, topInset, 0, bottomInset);
			return true;
		}

		return false;
	}

	public State getState()
	{
		return state;
	}

	@Override
	@TargetApi (value = Build.VERSION_CODES.KITKAT_WATCH)
	public WindowInsets onApplyWindowInsets(WindowInsets insets)
	{
		// Without system window insets, the previously recorded values are kept.
		if (!insets.hasSystemWindowInsets())
		{
			return insets;
		}

		topInset = insets.getSystemWindowInsetTop();
		bottomInset = insets.getSystemWindowInsetBottom();

		return insets;
	}

	/**
	 * index must be 0-3. The item is stored before its icon is read, so a null item is stored and
	 * then throws. Tinting here makes items added after setTint match the current tint.
	 */
	public void setMenuItem(MenuItem menuItem, int index)
	{
		this.menuItems[index] = menuItem;

		menuItem.icon.setColorFilter(createIconTint(), ColorUtils.mode);

		invalidate();
	}

	public void setMenuItemEnabledState(boolean enabled, int index)
	{
		itemEnabled[index] = enabled;
		invalidate();
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener)
	{
		this.onItemSelectedListener = listener;
	}

	public void setOnMenuStateChangedListener(OnMenuStateChangedListener listener)
	{
		this.onMenuStateChangedListener = listener;
	}

	/**
	 * Every colour keeps the tint's hue; the same hsv array is changed step by step, so the
	 * disabled colour inherits the enabled colour's saturation scaled by 0.8.
	 */
	@Override
	public void setTint(int color)
	{
		tint = color;

		boolean isWarm = ColorUtils.isWarm(color);

		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);

		// Enabled item.

		hsv[2] = 0.6f;
		enabledItemColor = 0xaa000000 | (Color.HSVToColor(hsv) & 0x00ffFFFF);

		// Disabled item.
		hsv[1] *= 0.8f;
		hsv[2] = 0.2f;

		disabledItemColor = 0xaa000000 | (Color.HSVToColor(hsv) & 0x00ffFFFF);

		// The ring and outline colours share the icon rule for saturation; ringColor is a
		// translucent (0x44) copy of the ring outline colour.
		if (isWarm)
		{
			hsv[1] = 0;
		}
		else
		{
			hsv[1] = 0.4f;
		}

		hsv[2] = 0.7f;

		ringOutlineColor = 0xaa000000 | (Color.HSVToColor(hsv) & 0x00ffFFFF);

		ringColor = 0x44000000 | (Color.HSVToColor(hsv) & 0x00ffFFFF);

		if (isWarm)
		{
			hsv[1] = 0;
		}
		else
		{
			hsv[1] = 0.4f;
		}
		hsv[2] = 0.5f;

		outlineColor = 0xff000000 | (Color.HSVToColor(hsv) & 0x00ffFFFF);

		// Label text.
		if (isWarm)
		{
			hsv[1] = 0;
		}
		else
		{
			hsv[1] = 0.4f;
		}

		hsv[2] = 0.85f;

		textPaint.setColor(0xff000000 | (Color.HSVToColor(hsv) & 0x00ffFFFF));

		// Re-tints icons that are already placed, so a tint change reaches them too.
		int iconTint = createIconTint();
		for (int i = 0; i < menuItems.length; i++)
		{
			if (menuItems[i] != null)
			{
				menuItems[i].icon.setColorFilter(iconTint, ColorUtils.mode);
			}
		}

		invalidate();
	}
}
