/*
 * Spinner view that rotates a ring drawable at a speed tied to elapsed time instead of frame
 * count. Each draw turns the elapsed milliseconds into 16.6666 ms steps of 5 degrees (300 degrees
 * per second), draws the ring rotated about the view's center, and invalidates to schedule the
 * next frame. It redraws for as long as it is drawn.
 */
package ru.ixtelor.dubsteponline.controls;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import unnamed.Resources2;
import unnamed.TintUtils;

public class ProgressView extends View {
    public final static float DEGREES_PER_STEP = 5;
    public final static float FRAME_MS = 16.6666f;

    public float rotation = 0;
    /**
     * Starts at zero, so the first draw's step count is huge and is folded by the modulo into an
     * arbitrary starting angle.
     */
    public long lastFrameTime = 0;
    public Drawable ringDrawable;

    public ProgressView(Context context) {
        super(context);
        loadRingDrawable(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadRingDrawable(context);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadRingDrawable(context);
    }

    @TargetApi(21)
    public ProgressView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        loadRingDrawable(context);
    }

    public final void loadRingDrawable(Context context) {
        // Mutated, so a tint set on this ring leaves the other rings' shared state alone.
        ringDrawable = context.getResources().getDrawable(Resources2.Drawable2.img_progress_ring).mutate();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        long now = SystemClock.elapsedRealtime();
        // A frame 33 ms after the last gives 1.98 steps, which is 9.9 degrees.
        float steps = (now - lastFrameTime) / FRAME_MS;

        rotation += steps * DEGREES_PER_STEP;

        // The modulo keeps rotation in 0 to 360 even after a long gap between frames.
        if (rotation >= 360) {
            rotation %= 360;
        }

        int viewWidth = this.getWidth();
        int viewHeight = this.getHeight();

        // Draw ring onto the whole area
        canvas.save();
        canvas.rotate(rotation, 0.5f * viewWidth, 0.5f * viewHeight);
        ringDrawable.setBounds(0, 0, viewWidth, viewHeight);
        ringDrawable.draw(canvas);
        canvas.restore();

        // Recorded after drawing, so the next frame measures from this one.
        lastFrameTime = now;
        invalidate();
    }

    public void setBaseColor(int color) {
        // The color filter affects only this view's ring, because the drawable was mutated when it
        // was loaded.
        ringDrawable.setColorFilter(color, TintUtils.MODE);
    }
}
