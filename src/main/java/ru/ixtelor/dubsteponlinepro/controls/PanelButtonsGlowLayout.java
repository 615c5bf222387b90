/*
 * Draws one glow drawable beneath each PanelButton that has reported a non-zero alpha. A button
 * registers on its first setButtonAlpha call, which records its window x position; later calls
 * only update the stored alpha and invalidate. dispatchDraw places each glow around the button's
 * column along the bottom edge of this view, using a translucent layer for partial alpha.
 * Regaining window focus resets every alpha to zero. The view tags itself so that buttons can find
 * it, and its hardware layer is composited additively.
 */
package ru.ixtelor.dubsteponlinepro.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.ixtelor.dubsteponlinepro.utils.ColorUtils;

import unnamed.DensityUtils;

public class PanelButtonsGlowLayout extends View implements ColorUtils.TintListener
{
    public static final String TAG = "_PanelButtonsGlowLayout";

    private Drawable glowDrawable;
    private int glowOffsetX;
    private int glowOffsetY;
    private int glowPaddingRight;
    /**
     * Kept alongside registeredButtons: the set answers membership, while the list keeps draw
     * order and holds each button's alpha and position.
     */
    private List <ButtonGlow> glowEntries = new ArrayList <> ();
    private Set <PanelButton> registeredButtons = new HashSet <> ();

    private int[] locationOf (View view)
    {
        final int[] location = new int [2];
        view.getLocationInWindow (location);
        return location;
    }

    public PanelButtonsGlowLayout (Context context)
    {
        super (context);
        init (context);
    }

    public PanelButtonsGlowLayout (Context context, AttributeSet attrs)
    {
        super (context, attrs);
        init (context);
    }

    public PanelButtonsGlowLayout (Context context, AttributeSet attrs, int defStyleAttr)
    {
        super (context, attrs, defStyleAttr);
        init (context);
    }

    private void init (Context context)
    {
        // Every glow is drawn with this one drawable.
        glowDrawable = context.getResources ().getDrawable (2131165323);

        // In the layout editor the numbers are used as raw pixels instead of being converted from
        // dp.
        glowOffsetX = isInEditMode () ? 72 : DensityUtils.dpToPx (72);
        glowOffsetY = isInEditMode () ? 38 : DensityUtils.dpToPx (38);
        glowPaddingRight = isInEditMode () ? 72 : DensityUtils.dpToPx (72);
        // PanelButton looks up this tag from its root view to attach itself.
        setTag (TAG);

        final Paint layer = new Paint ();
        layer.setXfermode (new PorterDuffXfermode (PorterDuff.Mode.ADD));
        setLayerType (LAYER_TYPE_HARDWARE, layer);
    }

    public void setButtonAlpha (PanelButton button, int alpha)
    {
        if (registeredButtons.contains (button))
        {
            for (int i = 0; i < glowEntries.size (); i++)
            {
                final ButtonGlow glow = glowEntries.get (i);

                if (glow.x == Integer.MIN_VALUE)
                    glow.x = locationOf (button) [0];

                if (glow.button == button)
                {
                    glow.alpha = alpha;
                    break;
                }
            }
        }
        else
        {
            final ButtonGlow entry = new ButtonGlow (button, alpha);
            // The x position is captured once, at registration, and later calls to this method do
            // not refresh it.
            entry.x = locationOf (button) [0];

            glowEntries.add (entry);
            registeredButtons.add (button);
        }

        invalidate ();
    }

    @Override
    public void dispatchDraw (Canvas canvas)
    {
        final Drawable glowDrawable = this.glowDrawable;
        final int maxY = getHeight ();
        int y;

        for (int i = 0; i < glowEntries.size (); i++)
        {
            final ButtonGlow entry = glowEntries.get (i);
            final ImageView button = entry.button;

            final int buttonWidth = button.getWidth ();
            final int buttonHeight = button.getHeight ();
            final int buttonX = entry.x;

            // Zero alpha draws nothing, so a faded or reset button costs no layer.
            if (entry.alpha == 0)
                continue;

            // Partial alpha is applied by drawing into an offscreen layer clipped to the glow
            // rect; full alpha draws straight onto the canvas.
            if (entry.alpha != 255)
            {
                canvas.saveLayerAlpha (buttonX - glowOffsetX, maxY - buttonHeight - glowOffsetY,
                        buttonX + buttonWidth + glowPaddingRight, maxY, entry.alpha, Canvas
                                .ALL_SAVE_FLAG);

                // The glow spans from glowOffsetX left of the button to glowPaddingRight past its
                // right edge, and from buttonHeight plus glowOffsetY above the bottom down to the
                // bottom. Example: offsets 144 and 76 px, padding 144 px, button at x 300 and 96
                // px square, view height 400 give bounds (156, 228, 540, 400).
                y = maxY - buttonHeight - glowOffsetY;
                glowDrawable.setBounds (buttonX - glowOffsetX, y, buttonX + buttonWidth +
                                glowPaddingRight, maxY);

                glowDrawable.draw (canvas);
                canvas.restore ();
            }
            else
            {
                y = maxY - buttonHeight - glowOffsetY;
                glowDrawable.setBounds (buttonX - glowOffsetX, y, buttonX + buttonWidth +
                                glowPaddingRight, maxY);

                glowDrawable.draw (canvas);
            }
        }
    }

    @Override
    public void onWindowFocusChanged (boolean hasWindowFocus)
    {
        super.onWindowFocusChanged (hasWindowFocus);

        if (hasWindowFocus)
        {
            for (int i = 0; i < glowEntries.size (); i++)
                glowEntries.get (i).alpha = 0;

            invalidate ();
        }
    }

    @Override
    public void setTint (int textColor, int tintColor, int eqColor)
    {
        // The glow takes the eq colour from the tint callback; the other two colours are ignored.
        glowDrawable.setColorFilter (eqColor, ColorUtils.TINT_MODE);
    }

    /**
     * Draw state for one button; x starts at Integer.MIN_VALUE as an unset marker until
     * setButtonAlpha fills it in.
     */
    public static class ButtonGlow
    {
        public final PanelButton button;
        public int alpha;
        public int x;

        public ButtonGlow (PanelButton button, int alpha)
        {
            this.button = button;
            this.alpha = alpha;
            x = Integer.MIN_VALUE;
        }
    }
}
