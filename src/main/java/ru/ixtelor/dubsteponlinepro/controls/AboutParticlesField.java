/*
 * Animates a field of star drawables drifting upward across a padded area, fading them in and out
 * near the top and bottom edges. Each draw pass advances every particle by the time since the
 * previous frame and replaces any particle that left the area with a fresh one entering from the
 * bottom. It then schedules the next pass, so the animation keeps running while the view is drawn.
 * Layout supplies the usable size, which must be known before the first draw because the first
 * particles are placed at random inside it. The inner Particle objects read the drawable, fade
 * distance and size from the enclosing view and share one Drawable instance.
 */
package ru.ixtelor.dubsteponlinepro.controls;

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
import unnamed.DensityUtils;

public class AboutParticlesField extends View
{
    /**
     * Inset in pixels on every side; particle coordinates are relative to the inset area.
     */
    private int padding;
    private int fadeDistance;
    private int particleSize;
    private Drawable particleDrawable;
    private List<Particle> particles = new ArrayList<>();
    /**
     * Stays set until the first draw creates the initial particles.
     */
    private boolean needsInit = true;
    private int usableWidth;
    private int usableHeight;
    /**
     * Elapsed-realtime timestamp of the previous frame, or 0 when there is none, which makes the
     * next frame use a delta of exactly one frame.
     */
    private long lastFrameTime = 0L;

    private static final String TAG = "AboutParticlesField";
    private static final int PARTICLE_COUNT = 32;
    private static final float SPEED = 1.3F;
    /**
     * Length of one frame at 60 fps, used to turn elapsed milliseconds into frame units.
     */
    private static final float FRAME_MS = 16.666666F;
    private static final Random random = new Random(System.currentTimeMillis());

    public AboutParticlesField(Context context)
    {
        super(context);
        initialize(context);
    }

    public AboutParticlesField(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }


    public AboutParticlesField(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AboutParticlesField(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    private void initialize(Context context)
    {
        this.particleDrawable = context.getResources().getDrawable(R.drawable.aboutscreenstar);
        // In edit mode (layout previews) fixed pixel sizes replace the density conversion; the
        // padding here is 32 dp.
        padding = isInEditMode() ? 32 : DensityUtils.dpToPx(PARTICLE_COUNT);
        fadeDistance = isInEditMode() ? 80 : DensityUtils.dpToPx(80);
        particleSize = isInEditMode() ? 16 : DensityUtils.dpToPx(16);
    }

    @Override
    public void dispatchDraw(Canvas canvas)
    {
        long currentTime = SystemClock.elapsedRealtime();
        float delta = 1.0F;
        if (getWindowVisibility() == VISIBLE)
        {
            if (this.lastFrameTime != 0L)
            {
                // Delta is counted in 60 fps frames, e.g. 33 ms since the last frame gives about
                // 1.98, so the drift speed does not depend on the real frame rate.
                delta = (currentTime - this.lastFrameTime) / FRAME_MS;
            }

            this.lastFrameTime = currentTime;
        }
        else
        {
            // While the window is hidden the clock is reset, so coming back does not produce one
            // huge jump.
            this.lastFrameTime = 0L;
        }

        int width = this.usableWidth;
        int height = this.usableHeight;

        // Initial particles get random heights inside the area; Random.nextInt throws
        // IllegalArgumentException unless width and height are positive, so layout must have
        // produced a usable size before this first draw.
        if (this.needsInit)
        {
            this.needsInit = false;

            for (int i = 0; i < PARTICLE_COUNT; ++i)
            {
                this.particles.add(new Particle(width, height, 0.0F, true));
            }
        }

        canvas.save();
        // Moves the origin so particle coordinates run from 0 to the usable width and height.
        canvas.translate(this.padding, this.padding);

        for (int i = 0; i < this.particles.size(); ++i)
        {
            Particle particle = this.particles.get(i);
            Particle.update(particle, width, height, delta);

            if (Particle.isVisible(particle, height))
            {
                Particle.draw(particle, canvas);
            }
            else
            {
                // The replacement starts at height plus the old particle's overshoot below 0, e.g.
                // posY -2.5 with height 400 respawns at 397.5, which keeps the spacing between
                // particles.
                Particle newParticle = new Particle(width, height,
                        Particle.respawnY(particle, width, height), false);
                this.particles.set(i, newParticle);
                Particle.draw(newParticle, canvas);
            }
        }

        canvas.restore();
        // Requests another draw, which keeps the animation looping.
        this.postInvalidate();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        if (changed)
        {
            // The usable size leaves out the padding on both sides and is recomputed only when the
            // bounds changed.
            this.usableWidth = right - left - this.padding * 2;
            this.usableHeight = bottom - top - this.padding * 2;
        }

    }

    @Override
    public void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
        if (visibility != VISIBLE)
        {
            this.lastFrameTime = 0L;
        }

    }

    public static int getFadeDistance(AboutParticlesField field)
    {
        return field.fadeDistance;
    }

    public static Drawable getParticleDrawable(AboutParticlesField field)
    {
        return field.particleDrawable;
    }

    public static int getParticleSize(AboutParticlesField field)
    {
        return field.particleSize;
    }

    public static Random getRandom()
    {
        return random;
    }

    public class Particle
    {
        /**
         * The same Drawable instance as every other particle, so render sets its alpha right
         * before drawing; the bounds it gets are the same for all particles.
         */
        private Drawable drawable;
        private int fadeZone;
        private float posX;
        private float posY;
        private int alpha;
        private float scale;

        private Particle(int width, int height, float offset, boolean randomY)
        {
            this.drawable = AboutParticlesField.getParticleDrawable(AboutParticlesField.this);
            this.fadeZone = AboutParticlesField.getFadeDistance(AboutParticlesField.this);
            int halfSize = AboutParticlesField.getParticleSize(AboutParticlesField.this) / 2;
            // Centers the drawable on the particle's origin, so the scaling in render happens
            // around the particle's position.
            this.drawable.setBounds(-halfSize, -halfSize, halfSize, halfSize);
            this.posX = AboutParticlesField.getRandom().nextInt(width);
            this.posY = randomY ? AboutParticlesField.getRandom().nextInt(height) :
                    height + offset;
            // log10 of a value in [1, 10) lies in [0, 1), so scale falls in (0.2, 0.8] and leans
            // small: a random 0 gives 0.8, and 0.5 gives about 0.36.
            this.scale = 0.2F +
                    (1.0F -
                            (float) Math.log10(
                                    AboutParticlesField.getRandom()
                                            .nextFloat() * 9.0F + 1.0F)) * 0.6F;
        }

        public static void update(Particle particle, int width, int height, float delta)
        {
            particle.advance(width, height, delta);
        }

        public static boolean isVisible(Particle particle, int height)
        {
            return particle.isInBounds(height);
        }

        public static void draw(Particle particle, Canvas canvas)
        {
            particle.render(canvas);
        }

        public static float respawnY(Particle particle, int width, int height)
        {
            return particle.clampedY(width, height);
        }

        private float clampedY(int width, int height)
        {
            // Returns the position when it is above the top (negative) and 0 otherwise; width and
            // height are not used.
            return Math.min(0.0F, this.posY);
        }

        private void render(Canvas canvas)
        {
            canvas.save();
            canvas.translate(this.posX, this.posY);
            canvas.scale(this.scale, this.scale);
            this.drawable.setAlpha(this.alpha);
            this.drawable.draw(canvas);
            canvas.restore();
        }

        private boolean isInBounds(int height)
        {
            // Both ends are inclusive, so a particle exactly at 0 or at the height is still drawn.
            return this.posY >= 0.0F && this.posY <= height;
        }

        private void advance(int width, int height, float delta)
        {
            // Alpha ramps linearly within fadeZone of either edge and uses the position from
            // before this frame's move. With fadeZone 80, a particle at y 40 gets 127; with height
            // 1000, one at y 960 gets 255 - 127 = 128.
            if (this.posY < this.fadeZone)
            {
                this.alpha = (int) (255.0F * this.posY / this.fadeZone);
            }
            else if (this.posY > height - this.fadeZone)
            {
                this.alpha = 255 - (int) ((this.posY - height + this.fadeZone) *
                                         255.0F / this.fadeZone);
            }
            else
            {
                this.alpha = 255;
            }

            // SPEED (1.3) px per 60 fps frame.
            this.posY -= SPEED * delta;
        }
    }
}
