/*
 * An image button whose press lights a glow that a separate PanelButtonsGlowLayout draws; the
 * button finds that layout by tag in its own view tree. If a touch stays down past the tap
 * timeout, a delayed task marks the glow active. Releasing, cancelling or sliding off starts a 750
 * ms fade. On each draw the button reports an alpha to the glow layout, 255 while held and a
 * falling value while fading, and it keeps invalidating until the fade ends.
 */
package ru.ixtelor.dubsteponlinepro.controls;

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

import ru.ixtelor.dubsteponlinepro.multithreading.MT;
import ru.ixtelor.dubsteponlinepro.utils.ColorUtils;

import unnamed.Task;

@SuppressLint ("AppCompatCustomView") public class PanelButton extends
        ImageView implements ColorUtils.TintListener
{
    private static final String TAG = "PanelButton";
    private static final long ANIMATION_DURATION = 750;

    private int tapTimeout;
    private long downTime = 0;

    // Posted on ACTION_DOWN with the tap timeout as its delay and cancelled on release or cancel,
    // so only a press held longer than a tap lights the glow.
    private Task longPressRunnable = new Task ()
    {
        @Override
        public void run ()
        {
            PanelButton.setGlowActive (PanelButton.this, true);
            invalidate ();
        }
    };

    private boolean glowActive = false;
    private Interpolator interpolator;
    private long animationStart;
    private PanelButtonsGlowLayout glowLayout;
    // Set once the root view has been searched without finding the glow layout, so later draws
    // skip the search.
    private boolean glowLayoutMissing;
    private int tintColor;

    public PanelButton (Context context)
    {
        super (context);
        init (context);
    }

    public PanelButton (Context context, AttributeSet attrs)
    {
        super (context, attrs);
        init (context);
    }

    public PanelButton (Context context, AttributeSet attrs, int defStyleAttr)
    {
        super (context, attrs, defStyleAttr);
        init (context);
    }

    public static boolean setGlowActive (PanelButton panelButton, boolean
            glowActive)
    {
        return panelButton.glowActive = glowActive;
    }

    private void attachGlowLayout ()
    {
        if (glowLayout != null)
            return;

        if (glowLayoutMissing)
            return;

        final View rootView = getRootView ();
        if (rootView == null)
            return;

        final View view = rootView.findViewWithTag
                (PanelButtonsGlowLayout.TAG);

        if (view == null)
        {
            glowLayoutMissing = true;
            return;
        }

        glowLayout = (PanelButtonsGlowLayout) view;
    }

    private void init (Context context)
    {
        interpolator = new DecelerateInterpolator ();
        tapTimeout = ViewConfiguration.getTapTimeout ();

        final Paint layer = new Paint ();
        // The hardware layer is composited with ADD, so the button brightens what lies beneath it
        // instead of covering it.
        layer.setXfermode (new PorterDuffXfermode (PorterDuff.Mode.ADD));
        setLayerType (LAYER_TYPE_HARDWARE, layer);
    }

    private float getAnimationInterpolation ()
    {
        final float t = (SystemClock.elapsedRealtime () - animationStart)
                / (float) ANIMATION_DURATION;

        // Any value past 1 returns -1, which marks that no fade is running; the animationStart of
        // 0 set on ACTION_DOWN always lands here. Example: 375 ms into the fade, t is 0.5 and the
        // decelerate curve gives 0.75.
        return t > 1 ? -1 : interpolator.getInterpolation (t);
    }

    @Override
    public void dispatchDraw (Canvas canvas)
    {
        final float t;

        super.dispatchDraw (canvas);
        attachGlowLayout ();

        if (glowLayout == null)
            return;

        t = getAnimationInterpolation ();

        if (!glowActive && t < 0)
            return;

        final boolean animate = t >= 0;

        // The fade alpha falls from 255 toward 0; with interpolation 0.75 the alpha is (int)(255 *
        // 0.25) = 63.
        if (animate)
            glowLayout.setButtonAlpha (this, (int) (255 * (1 - t)));
        else
            glowLayout.setButtonAlpha (this, 255);

        if (animate)
            invalidate ();
    }

    @Override
    public boolean dispatchTouchEvent (MotionEvent event)
    {
        final long now;

        // The superclass still sees every event, but its result is ignored and every event is
        // reported as consumed.
        super.dispatchTouchEvent (event);

        switch (event.getActionMasked ())
        {
        case MotionEvent.ACTION_DOWN:
            // A disabled button schedules no glow and skips the final invalidate.
            if (!isEnabled ())
                return true;

            MT.postDelayed (longPressRunnable, tapTimeout);
            downTime = SystemClock.elapsedRealtime ();
            animationStart = 0;
            break;

        case MotionEvent.ACTION_CANCEL:
            now = SystemClock.elapsedRealtime ();

            if (glowActive)
                animationStart = now;

            MT.cancel (longPressRunnable);
            glowActive = false;
            break;

        case MotionEvent.ACTION_MOVE:
            // While the glow is active, a move that leaves the pressed state falls through to the
            // release handling below.
            if (!glowActive || isPressed ())
                return true;

            // Moved off the glowing button: release it like ACTION_UP
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_OUTSIDE:
            now = SystemClock.elapsedRealtime ();

            // A release within the tap timeout also starts the fade, so a quick tap flashes the
            // glow even though the long-press task never ran.
            if (glowActive || (now - downTime) < tapTimeout)
                animationStart = now;

            MT.cancel (longPressRunnable);
            glowActive = false;
            break;

        default:
            return true;
        }

        invalidate ();
        return true;
    }

    @Override
    public void setImageResource (int resId)
    {
        super.setImageResource (resId);

        if (tintColor != 0)
            setTint (0, tintColor, 0);
    }

    @Override
    public void setTint (int textColor, int tintColor, int eqColor)
    {
        Drawable drawable;

        this.tintColor = tintColor;
        drawable = getDrawable ();

        if (drawable != null)
        {
            drawable.setColorFilter
                    (tintColor, ColorUtils.TINT_MODE);
        }
    }
}
