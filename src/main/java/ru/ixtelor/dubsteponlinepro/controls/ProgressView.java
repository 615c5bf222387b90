/*
 * A spinner that rotates one drawable about the view's centre and redraws itself every frame.
 * Rotation is time-based: each draw converts the elapsed milliseconds into a count of 60 Hz frames
 * and advances 5 degrees per frame, so the speed stays constant when frames are dropped.
 */
package ru.ixtelor.dubsteponlinepro.controls;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import ru.ixtelor.dubsteponlinepro.utils.ColorUtils;

public class ProgressView extends View
{
    private static final float FRAME_INTERVAL_MS = 16.6666f;
    private static final float ANGULAR_SPEED = 5;   // deg/f

    private float angle = 0;
    private Drawable drawable;

    public ProgressView (Context context)
    {
        super (context);
        loadDrawable (context);
    }

    public ProgressView (Context context, AttributeSet attrs)
    {
        super (context, attrs);
        loadDrawable (context);
    }

    public ProgressView (Context context, AttributeSet attrs, int defStyleAttr)
    {
        super (context, attrs, defStyleAttr);
        loadDrawable (context);
    }

    @TargetApi (Build.VERSION_CODES.LOLLIPOP)
    public ProgressView (Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super (context, attrs, defStyleAttr, defStyleRes);
        loadDrawable (context);
    }

    private void loadDrawable (Context context)
    {
        this.drawable = context.getResources ().getDrawable
                (2131165335);
    }

    /**
     * Starts at 0, so the first draw treats the whole elapsed realtime as the gap; the modulo
     * below folds the resulting angle back under 360.
     */
    private long lastFrameTime = 0;

    @Override
    public void dispatchDraw (Canvas canvas)
    {
        final long frameTime;
        float timeDiff, angleDiff;

        frameTime = SystemClock.elapsedRealtime ();
        // Example: 33 ms since the last frame gives 33 / 16.6666 ≈ 1.98 frames, which is about 9.9
        // degrees.
        timeDiff = (frameTime - lastFrameTime) / FRAME_INTERVAL_MS;
        angleDiff = timeDiff * ANGULAR_SPEED;

        angle += angleDiff;

        if (angle >= 360)
            angle %= 360;

        final int width = getWidth ();
        final int height = getHeight ();

        canvas.save ();
        canvas.rotate (angle, width * 0.5f, height * 0.5f);

        drawable.setBounds (0, 0, width, height);
        drawable.draw (canvas);

        canvas.restore ();
        lastFrameTime = frameTime;
        // Invalidating from inside the draw keeps the animation running for as long as the view
        // keeps being drawn.
        invalidate ();  // request a new frame
    }

    public void setBaseColor (int color)
    {
        // Tints the spinner drawable with the given colour.
        this.drawable.setColorFilter (color, ColorUtils.TINT_MODE);
    }
}
