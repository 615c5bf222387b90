/*
 * Draws a stream of particles that rise through the view and redraws itself every frame. Each
 * particle fades in near the bottom edge and fades out near the top. dispatchDraw scales each
 * frame's movement by the time since the last frame, measured in 60 fps frames. On the first draw
 * it creates PARTICLE_COUNT particles at random heights, and it replaces any particle that rises
 * past the top with a new one just above the bottom. onLayout sets the usable area to the view
 * minus an offset margin on each side, and drawing is shifted by that margin.
 */
package ru.ixtelor.dubsteponline.controls;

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

import unnamed.Resources2;
import unnamed.AppFiles;

public class AboutParticlesField extends View {
	public static final String TAG = "AboutParticlesField";
	public List<Particle> particles = new ArrayList<>();
	public int usableWidth, usableHeight, offset, particleSize, spread;
	public Drawable particleDrawable;
	public boolean needsInit = true;
	public long lastFrameTime = 0;

	public static final int PARTICLE_COUNT = 32;
	public static final float FRAME_MS = 1000f / 60f;
	public static final float SPEED = 1.3f;
	public static final Random RANDOM = new Random(System.currentTimeMillis());

	public AboutParticlesField(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AboutParticlesField(final Context context, final AttributeSet attrs, final int defStyleAttr,
			final int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	public AboutParticlesField(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AboutParticlesField(final Context context) {
		super(context);
		init(context);
	}

	public final void init(final Context context) {
		particleDrawable = context.getResources().getDrawable(Resources2.Drawable2.img_about_particle);
		// The edit-mode preview uses the raw pixel values and does not call AppFiles.dpToPx.
		offset = isInEditMode() ? 32 : AppFiles.dpToPx(32);
		spread = isInEditMode() ? 80 : AppFiles.dpToPx(80);
		particleSize = isInEditMode() ? 16 : AppFiles.dpToPx(16);
	}

	@Override
	public void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		if (changed) {
			// Example: a 400-pixel-wide view with offset 32 gives usableWidth 336.
			usableWidth = right - left - offset * 2;
			usableHeight = bottom - top - offset * 2;
		}
	}

	@Override
	public void onWindowVisibilityChanged(final int v) {
		super.onWindowVisibilityChanged(v);

		if (v != View.VISIBLE) {
			lastFrameTime = 0;
		}
	}

	@Override
	public void dispatchDraw(final Canvas canvas) {
		float frameTimeMultiplier = 1.0f;
		final long now = SystemClock.elapsedRealtime();
		if (getWindowVisibility() == View.VISIBLE) {
			if (lastFrameTime != 0) {
				// Example: 33 ms since the last frame divided by FRAME_MS (about 16.67) gives
				// about 2, so particles move twice as far. A zero lastFrameTime means no previous
				// frame, so the multiplier stays 1.
				frameTimeMultiplier = (now - lastFrameTime) / FRAME_MS;
			}
			lastFrameTime = now;
		} else {
			lastFrameTime = 0;
		}

		final int width = usableWidth;
		final int height = usableHeight;

		if (needsInit) {
			needsInit = false;
			for (int i = 0; i < PARTICLE_COUNT; i++) {
				particles.add(new Particle(width, height, 0, true));
			}
		}

		canvas.save();
		canvas.translate(offset, offset);

		final int count = particles.size();
		for (int i = 0; i < count; i++) {
			Particle p = particles.get(i);
			p.move(width, height, frameTimeMultiplier);
			if (p.isOnScreen(height)) {
				p.draw(canvas);
			} else {
				// getStartY returns the particle's negative y, so the overshoot carries over. A
				// particle at y -2 is replaced by one at height - 2. The replacement is drawn
				// without a move, so its alpha is still 0 this frame.
				p = new Particle(width, height, p.getStartY(width, height), false);
				particles.set(i, p);
				p.draw(canvas);
			}
		}

		canvas.restore();
		// postInvalidate schedules the next draw, which keeps the animation running without a
		// timer.
		postInvalidate();
	}

	public class Particle {
		public float x, y, scale;
		public int alpha, fadeDistance;
		public Drawable drawable;

		public Particle(final int width, final int height, final float yOffset, final boolean fullScreen) {
			fadeDistance = spread;
			drawable = particleDrawable;
			int radius = particleSize / 2;
			// Every particle shares the one drawable, so bounds are set on the same object each
			// time. draw sets the alpha just before drawing each particle.
			drawable.setBounds(new Rect(-radius, -radius, radius, radius));
			// nextInt needs a width and height above zero, so the view must be wider and taller
			// than twice offset before the first draw.
			x = RANDOM.nextInt(width);
			if (fullScreen) {
				y = RANDOM.nextInt(height);
			} else {
				y = height + yOffset;
			}
			// flatness runs from 0 to just under 1, so scale runs from just over 0.2 up to 0.8.
			// The log curve skews toward small particles. Example: a random 0.5 gives log10(5.5) ≈
			// 0.74 and a scale of about 0.36.
			float flatness = (float) Math.log10((RANDOM.nextFloat() * 9.0f) + 1.0f);
			scale = (1.0f - flatness) * 0.6f + 0.2f;
		}

		public final float getStartY(final int width, final int height) {
			return Math.min(0, y);
		}

		public final boolean isOnScreen(final int height) {
			return y >= 0 && y <= height;
		}

		public final void draw(final Canvas canvas) {
			canvas.save();
			canvas.translate(x, y);
			canvas.scale(scale, scale);
			drawable.setAlpha(alpha);
			drawable.draw(canvas);
			canvas.restore();
		}

		public final void move(final int width, final int height, float timeScale) {
			// Alpha comes from y before the move, so it lags by one frame. Example: fadeDistance
			// 80 and y 40 give an alpha of 127.
			if (y < fadeDistance) {
				alpha = (int) (255f * y / fadeDistance);
			} else if (y > height - fadeDistance) {
				// Example: with height 336, fadeDistance 80 and y 316, (316 - 336 + 80) * 255 / 80
				// = 191, so the alpha is 64.
				alpha = 255 - (int) ((y - height + fadeDistance) * 255f / fadeDistance);
			} else {
				alpha = 255;
			}

			y -= timeScale * SPEED;
		}
	}
}
