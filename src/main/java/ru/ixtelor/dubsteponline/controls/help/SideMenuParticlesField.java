/*
 * Animates 64 tinted sprites that drift left to right across a field inset by offset on every
 * side, fading out near the right edge and reappearing at the left. dispatchDraw runs the loop: it
 * measures the time since the previous frame in 60 Hz frame units, creates the particles on its
 * first call, then steps and draws each one. It replaces any particle that has passed the right
 * edge and calls postInvalidate to request the next frame. onLayout must set the field size before
 * that first draw, because the particles take their random positions from it.
 */
package ru.ixtelor.dubsteponline.controls.help;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.AppFiles;
import unnamed.Resources2;
import unnamed.ThemeColors;
import unnamed.TintUtils;
import unnamed.TintUtils.TintListener;

public class SideMenuParticlesField extends View implements TintListener
{
	public static final String TAG = "SideMenuParticlesField";
	public static final int PARTICLE_COUNT = 64;
	/**
	 * One 60 Hz frame is about 16.67 ms, the unit in which periodFrac measures elapsed time.
	 */
	public static final float FRAME_DURATION_MS = 1000 / 60f;
	
	public int offset;
	public int spread;
	public int particleSize;
	public Drawable particleDrawable;
	public List<Particle> particles = new ArrayList();
	public int fieldWidth;
	public int fieldHeight;
	
	public SideMenuParticlesField(Context context) {
		super(context);
		initParticles(context);
	}
	
	public SideMenuParticlesField(Context context, AttributeSet attrs) {
		super(context, attrs);
		initParticles(context);
	}
	
	public SideMenuParticlesField(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initParticles(context);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SideMenuParticlesField(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initParticles(context);
	}
	
	@Override
	public void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility != VISIBLE) {
			// A zero time marks "no previous frame", so the first visible frame moves one step
			// instead of jumping across the hidden interval.
			lastFrameTime = 0;
		}
	}
	
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (changed) {
			// The field excludes an offset margin on each side. The translate in dispatchDraw
			// adds it back.
			fieldWidth = right - left - 2 * offset;
			fieldHeight = bottom - top - 2 * offset;
		}
	}
	
	@Override
	public void dispatchDraw(Canvas canvas) {
		long curTime = SystemClock.elapsedRealtime();
		float periodFrac = 1.0f;
		boolean isVisible = getWindowVisibility() == VISIBLE;

		if (isVisible) {
			if (lastFrameTime != 0) {
				// For example, 50 ms since the last frame gives periodFrac 3, so each particle
				// moves 3 × 1.3 = 3.9 px.
				periodFrac = (curTime - lastFrameTime) / FRAME_DURATION_MS;
			}
			
			lastFrameTime = curTime;
		} else {
			lastFrameTime = 0;
		}
		
		final int movementRange = fieldWidth;
		final int verticalRange = fieldHeight;
		final int offset = this.offset;
		
		// Creation waits for the first draw so the field size comes from layout; Random.nextInt
		// throws if fieldWidth or fieldHeight is not positive.
		if (needsInit) {
			needsInit = false;
			
			for (int i = 0; i < PARTICLE_COUNT; ++i) {
				Particle p = new Particle(movementRange, verticalRange, offset, 0, true);
				particles.add(p);
			}
		}
		
		canvas.save();
		canvas.translate(offset, offset);
		
		for (int i = 0; i < particles.size(); ++i) {
			Particle p = particles.get(i);
			p.updatePosition(movementRange, verticalRange, offset, periodFrac);
			
			if (p.isVisible(movementRange, verticalRange, offset)) {
				p.draw(canvas);
			} else {
				// The overshoot carries into the new particle so spacing stays even: x = range + 2
				// gives remDistance 2 and a new x of -radius + 2.
				float remDistance = p.getRemainingDistance(movementRange, verticalRange, offset);
				p = new Particle(movementRange, verticalRange, offset, remDistance, false);
				particles.set(i, p);
				p.draw(canvas);
			}
		}
		
		canvas.restore();

		// Requesting another draw from inside dispatchDraw keeps the animation running
		// continuously.
		this.postInvalidate();
	}

	public boolean needsInit = true;
	public long lastFrameTime = 0;
	
	public static final float PARTICLE_SPEED = 1.3f;
	public static final Random random = new Random(System.currentTimeMillis());
	
	/**
	 * Stores/draws a single particle record.
	 **/
	public class Particle {
		public Rect bounds;
		public float x, y, scale;
		public int alpha;
		public Drawable drawable;
		/**
		 * The fade width is spread, not the size passed to the constructor.
		 */
		public int fadeDistance = spread;
		
		public Particle(int movementWidth, int verticalRange, int size,
						float remDistance, boolean randomX) {
			drawable = particleDrawable;

			int radius = particleSize / 2;

			// Bounds are centered on the origin, so translating to (x, y) places the particle's
			// center there.
			bounds = new Rect(-radius, -radius, radius, radius);
			drawable.setBounds(bounds);
			
			y = random.nextInt(verticalRange);
			if (randomX) {
				x = random.nextInt(movementWidth);
			} else {
				x = -radius + remDistance;
			}
			
			// base is uniform in [1, 10), so 1 - log10(base) falls in (0, 1] and leans toward
			// small values; scale ends in (0.2, 0.8]. A draw of 0.5 gives base 5.5, then 0.26,
			// then a scale of about 0.36.
			float base = random.nextFloat() * 9f + 1f;
			base = 1f - (float)Math.log10(base);
			scale = base * 0.6f + 0.2f;
		}

		public final float getRemainingDistance(int movementRange, int verticalRange, int size) {
			// Returns how far the particle has passed the right edge, or 0 if it has not passed
			// it.
			return Math.max(0.0f, x - movementRange);
		}
		
		public final void draw(Canvas canvas) {
			canvas.save();
			
			canvas.translate(x, y);
			canvas.scale(scale, scale);
			// Every particle shares one drawable, so the alpha must be set before each draw.
			drawable.setAlpha(alpha);
			drawable.draw(canvas);
			
			canvas.restore();
		}
	
		public final boolean isVisible(int movementRange, int verticalRange, int size) {
			return x <= movementRange;
		}
	
		public final void updatePosition(int movementRange, int verticalRange, int size,
				float periodFrac) {

			float x = this.x;
			alpha = 255;
			final int s = this.fadeDistance;
			
			// fade out while approaching the right edge
			if (x > movementRange - s) {
				// Alpha falls linearly from 255 at the start of the fade band to 0 at the edge;
				// with s = 80 and x 40 px short of the edge, alpha = 255 - 127 = 128.
				alpha = 255 - (int)((x - movementRange + s) * 255 / s);
			}
			
			// Alpha uses the position before this step; the move is 1.3 px per 60 Hz frame, scaled
			// by elapsed frames.
			this.x = x + periodFrac * PARTICLE_SPEED;
		}
	}
	
	private void initParticles(Context context) {
		// mutate gives this view its own drawable state, so its color filter and alpha do not
		// carry over to other uses of the same resource.
		particleDrawable = context.getResources().getDrawable(Resources2.Drawable2.img_about_particle).mutate();

		offset = isInEditMode() ? 32 : AppFiles.dpToPxInt(32);
		spread = isInEditMode() ? 80 : AppFiles.dpToPxInt(80);
		particleSize = isInEditMode() ? 16 : AppFiles.dpToPxInt(16);

		setTint(ThemeColors.currentColor());
	}

	@Override
	public void setTint(int color) {
		// Neutral tints get zero saturation and other tints 0.4, both at value 0.9.
		if (TintUtils.isNeutral(color)) {
			particleDrawable.setColorFilter(TintUtils.withSaturationValue(color, 0, 0.9f), TintUtils.MODE);
		} else {
			particleDrawable.setColorFilter(TintUtils.withSaturationValue(color, 0.4f, 0.9f), TintUtils.MODE);
		}
	}
}
