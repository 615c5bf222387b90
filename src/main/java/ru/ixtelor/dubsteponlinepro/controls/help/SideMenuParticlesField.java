/*
 * Animates 64 small tinted dots drifting left to right inside a margin-inset area. They fade out
 * near the area's right edge and reappear at the left edge at a new height. Each dispatchDraw
 * measures elapsed time in 60 fps frames, moves every Particle, replaces any that passed the right
 * edge, and draws them all through one shared drawable. It then posts another invalidate, so the
 * animation keeps running. onLayout supplies the field size that the first draw creates the
 * particles with, and window visibility changes reset the frame clock.
 */
package ru.ixtelor.dubsteponlinepro.controls.help;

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

import ru.ixtelor.dubsteponlinepro.R;
import ru.ixtelor.dubsteponlinepro.data.AppSettings;
import ru.ixtelor.dubsteponlinepro.utils.ColorUtils;

import unnamed.DensityUtils;

public class SideMenuParticlesField extends View implements ColorUtils.TintListener2 {
  private static final String TAG = "SideMenuParticlesField";

  private static final int PARTICLE_COUNT = 64;
  /**
   * One frame at 60 fps, in milliseconds; movement is measured in these frame units.
   */
  private static final float FRAME_MS = 16.666666f;
  private static final float SPEED_FACTOR = 1.3f;

  private static final Random random = new Random(System.currentTimeMillis());
  private int margin;
  private int particleSize;
  private int fadeDistance;
  private List<Particle> particles = new ArrayList<>();
  private int fieldWidth;
  private int fieldHeight;
  private boolean initPending = true;
  private Drawable particleDrawable;
  private long lastFrameTime = 0;
  public static Random getRandom() {
    return random;
  }


  public SideMenuParticlesField(Context context) {
    super(context);
    init(context);
  }

  public SideMenuParticlesField(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public SideMenuParticlesField(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public SideMenuParticlesField(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context);
  }

  private void init(Context context) {
    // mutate gives this view its own drawable state, so the colour filter set by setTint is not
    // shared with other users of the resource.
    particleDrawable = context.getResources().getDrawable(R.drawable.gradient_ball_16).mutate();
    // Sizes are 32, 80 and 16 dp, or the same numbers in raw pixels in the layout editor.
    margin = isInEditMode()? 32 : DensityUtils.dpToPx(32);
    fadeDistance = isInEditMode()? 80 : DensityUtils.dpToPx(80);
    particleSize = isInEditMode()? 16 : DensityUtils.dpToPx(16);

    setTint(AppSettings.getTintColor());
  }

  @Override
  public void dispatchDraw(Canvas canvas) {
    long time = SystemClock.elapsedRealtime();
    // dt is 1 on the first frame and while the window is hidden; otherwise it is the elapsed time
    // in frames. For example, 33 ms gives about 1.98 and a move of about 2.6 px.
    float dt = 1f;
    if (getWindowVisibility() == VISIBLE) {
      if (lastFrameTime != 0)
        dt = (time - lastFrameTime) / FRAME_MS;
      lastFrameTime = time;
    }
    else {
      lastFrameTime = 0;
    }
    int w = fieldWidth;
    int h = fieldHeight;
    int margin = this.margin;

    // Particles are created lazily because the field size is known only after layout. Width and
    // height must be positive by then, since Random.nextInt needs a positive bound.
    if (initPending) {
      initPending = false;
      for (int i = 0; i < PARTICLE_COUNT; i++) {
        // Start particles are spread across the whole width; replacements enter at the left edge.
        Particle particle = new Particle(w, h, margin, 0, true);
        particles.add(particle);
      }
    }

    canvas.save();
    // Shifts the origin to the field's top-left, so particle coordinates are relative to the inset
    // area.
    canvas.translate(margin, margin);
    for (int i = 0; i < particles.size(); i++) {
      Particle particle = particles.get(i);
      particle.advance(w, h, margin, dt);
      if (!particle.isVisible(w, h, margin)) {
        // Carries the overshoot past the right edge into the replacement. For example, w 300 and x
        // 302.6 give an offset of 2.6, so the new particle starts 2.6 px right of its usual start.
        float offset = particle.edgeOffset(w, h, margin);
        particle = new Particle(w, h, margin, offset, false);
        particles.set(i, particle);
      }
      particle.drawParticle(canvas);
    }
    canvas.restore();

    // loop the animation
    postInvalidate();
  }

  @Override
  public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    if (changed) {
      int margin = this.margin;
      // Example: a view 400 px wide with a 32 px margin gives a field width of 336.
      this.fieldWidth = right - left - 2 * margin;
      this.fieldHeight = bottom - top - 2 * margin;
    }
  }

  @Override
  public void onWindowVisibilityChanged(int visibility) {
    super.onWindowVisibilityChanged(visibility);
    // Clearing the timestamp makes the next visible frame use dt 1 instead of the whole time spent
    // hidden.
    if (visibility != VISIBLE)
      lastFrameTime = 0;
  }

  @Override
  public void setTint(int tint) {
    // Passes 0.0 to ColorUtils.adjustColor for a dark tint or 0.4 otherwise, together with 0.9.
    particleDrawable.setColorFilter(
        ColorUtils.adjustColor(tint, ColorUtils.isDark(tint)? 0.0f : 0.4f, 0.9f),
        ColorUtils.tintMode
    );
  }


  /**
   * An inner class, so each particle can read the view's shared drawable, particle size and fade
   * distance.
   */
  public class Particle {
    private float x, y, scale;
    private Drawable drawable;
    private Rect bounds;
    private int alpha;
    private int fadeZone;


    private Particle(int w, int h, int margin, float initialOffset, boolean nearSideRandom) {
      drawable = SideMenuParticlesField.this.particleDrawable;
      this.fadeZone = fadeDistance;
      int halfSize = particleSize / 2;
      // Bounds are centred on the origin, so drawParticle translates to (x, y) and scales around
      // the particle's centre.
      this.bounds = new Rect(-halfSize, -halfSize, halfSize, halfSize);
      drawable.setBounds(bounds);

      y = getRandom().nextInt(h);
      // New particles enter with their centre half a particle left of the field; for example, -8
      // for a 16 px particle.
      x = nearSideRandom? getRandom().nextInt(w) : -particleSize / 2;
      x += initialOffset;

      // log10 of a value in [1, 10) lies in [0, 1), so scale falls in (0.2, 0.8] and leans small.
      // For example, a random 0.5 gives log10(5.5) ≈ 0.74 and scale ≈ 0.36.
      float scale = (float) Math.log10(getRandom().nextFloat() * 9f + 1);
      this.scale = (1f - scale) * 0.6f + 0.2f;
    }

    private boolean isVisible(int w, int h, int margin) {
      // A particle stays until its x passes the field width.
      return x <= w;
    }

    private float edgeOffset(int w, int h, int margin) {
      return Math.max(0, x - w);
    }

    private void advance(int w, int h, int margin, float dt) {
      float x = this.x;
      // Uses the position before this move. Alpha fades linearly from 255 at w - fadeZone to 0 at
      // w. With fadeZone 80 and x = w - 40, alpha is 128.
      alpha = x > w - fadeZone? 0xFF - (int) ((x - w + fadeZone) * 0xFF / fadeZone) : 0xFF;
      // Every particle moves 1.3 px per frame unit whatever its scale.
      this.x = x + dt * SPEED_FACTOR;
    }

    private void drawParticle(Canvas canvas) {
      canvas.save();
      canvas.translate(x, y);
      float scale = this.scale;
      canvas.scale(scale, scale);
      // Alpha is set right before drawing because all particles share this drawable.
      drawable.setAlpha(alpha);
      drawable.draw(canvas);
      canvas.restore();
    }
  }
}
