/*
 * Image button that drives a glow drawn by a shared PanelButtonsGlowLayout, which it finds by tag
 * in its root view. Touch handling posts longPressCallback after the tap timeout and, on release,
 * stamps pressStartTime to start a fade. dispatchDraw turns the time since that stamp into an
 * alpha over GLOW_DURATION_MS through a decelerate curve, passes it to the glow layout and keeps
 * invalidating until the fade ends. The fields longPressed, lastDownTime and pressStartTime are
 * shared between touch handling, the posted callback and drawing, all on the UI thread.
 */
package ru.ixtelor.dubsteponline.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import ru.ixtelor.dubsteponline.multithreading.MT;

import unnamed.TaskBody;
import unnamed.TintUtils;

@SuppressLint("AppCompatCustomView")
public class PanelButton extends ImageView implements TintUtils.Tintable {
    public static final String TAG = "PanelButton";

    // A PanelButtonsGlowLayout widget belonging to button's enclosing panel is tracked to show glow effect

    public final static long GLOW_DURATION_MS = 750;
    /**
     * Cached after the first successful lookup. glowLayoutSearched stops further lookups once a
     * search has found nothing.
     */
    public PanelButtonsGlowLayout glowLayout;
    public boolean glowLayoutSearched;
    /**
     * Start of the current fade-out. Zero means no fade, because the time since boot divided by
     * 750 ms is far above 1.
     */
    public long pressStartTime;

    /**
     * Posted to the UI thread tapTimeout ms after a touch down. Setting longPressed makes the next
     * draw show the glow at full alpha.
     */
    public TaskBody longPressCallback = new TaskBody() {
        @Override
        public void run() {
            longPressed = true;
            invalidate();
        }
    };

    // Set once the button has been held for the tap timeout
    public boolean longPressed = false;
    /**
     * Time of the last accepted touch down, used to tell a quick tap from a slow release.
     */
    public long lastDownTime = 0;
    public int tapTimeout;

    public PanelButton(Context context) {
        super(context);
        initialize(context);
    }

    public PanelButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public PanelButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public Interpolator interpolator;
    public int tintColor;

    /**
     * Returns -1 once more than GLOW_DURATION_MS has passed, otherwise the curve value. At 375 ms,
     * progress is 0.5 and the decelerate curve 1-(1-t)^2 gives 0.75, so dispatchDraw sends alpha
     * (int)(0.25*255) = 63.
     */
    private float getAnimationInterpolation() {
        // Determine current interpolation
        long elapsed = SystemClock.elapsedRealtime() - pressStartTime;
        float progress = elapsed / (float) GLOW_DURATION_MS;

        if (progress > 1) {
            return -1;
        } else {
            return interpolator.getInterpolation(progress);
        }
    }

    public final void findGlowLayout() {
        if (glowLayout != null || glowLayoutSearched)
            return;

        View rootView = this.getRootView();

        // A null root returns without setting glowLayoutSearched, so the lookup is tried again on
        // the next draw.
        if (rootView == null)
            return;

        View glowLayoutView = rootView.findViewWithTag(PanelButtonsGlowLayout.glowTag);

        if (glowLayoutView == null) {
            glowLayoutSearched = true;

            return;
        }

        glowLayout = (PanelButtonsGlowLayout) glowLayoutView;
    }

    /**
     * The hardware layer's paint uses ADD, so the button's pixels are added to what lies beneath
     * rather than drawn over it.
     */
    public final void initialize(Context context) {
        interpolator = new DecelerateInterpolator();
        tapTimeout = ViewConfiguration.getTapTimeout();

        Paint layerPaint = new Paint();
        layerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));

        setLayerType(LAYER_TYPE_HARDWARE, layerPaint);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        findGlowLayout();

        if (glowLayout != null) {
            float interpolation = getAnimationInterpolation();
            // While a fade is running, its curve wins over longPressed. A held button that is not
            // fading gets position 1, which is alpha 255.
            boolean hasBackground = longPressed || interpolation >= 0;
            boolean animating = interpolation >= 0;

            if (hasBackground) {
                float position;

                if (animating) {
                    position = (1 - interpolation);
                } else {
                    position = 1;
                }

                glowLayout.setGlowAlpha(this, (int) (position * 255));
            }

            // Requests another frame only while fading, so the animation ends by itself after
            // GLOW_DURATION_MS.
            if (animating) {
                invalidate();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The superclass still handles pressed state and clicks. The method then returns true in
        // every case, so this view keeps receiving the rest of the gesture.
        super.dispatchTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // A disabled button consumes the down event but schedules no long press and starts
                // no glow.
                if (!isEnabled())
                    return true;

                MT.postToUiDelayed(longPressCallback, tapTimeout);

                lastDownTime = SystemClock.elapsedRealtime();

                invalidate();
                // Cancels any fade still running from an earlier press.
                pressStartTime = 0;

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // A move only ends the glow after a long press, and only once the button has lost
                // its pressed state, which the superclass clears when the finger leaves its
                // bounds.
                if (!longPressed)
                    break;

                if (isPressed()) {
                    // Still held inside the button
                    break;
                }

                // fall through to release
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE: {
                long now = SystemClock.elapsedRealtime();

                // A release counts as a quick tap when it comes within tapTimeout of the down.
                // With a 100 ms timeout, a release at 60 ms fades the glow. A release after the
                // long press has fired also fades it.
                if (longPressed || now - lastDownTime < tapTimeout) {
                    // Start the fade-out glow after a long press or a quick tap
                    pressStartTime = now;
                }

                // Removing the pending callback keeps a short press from being marked as long
                // pressed after release.
                MT.removeFromUi(longPressCallback);
                longPressed = false;
                invalidate();

                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                // Fade out only if the long press glow was shown
                long now = SystemClock.elapsedRealtime();

                // A cancel fades the glow only if it was already showing; a quick cancelled tap
                // shows nothing.
                if (longPressed) {
                    pressStartTime = now;
                }

                MT.removeFromUi(longPressCallback);
                longPressed = false;

                invalidate();

                break;
            }
        }

        return true;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);

        if (tintColor != 0) {
            // Reapply the stored tint to the new image
            setTint(0, tintColor, 0);
        }
    }

    @Override
    public void setTint(int textColor, int tintColor, int glowColor) {
        // Only tintColor is used. It is stored even when there is no drawable, so setImageResource
        // can reapply it later.
        this.tintColor = tintColor;

        Drawable drawable = getDrawable();

        if (drawable != null)
            drawable.setColorFilter(tintColor, TintUtils.MODE);
    }
}
