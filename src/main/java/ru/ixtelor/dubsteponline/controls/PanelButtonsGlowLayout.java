/*
 * Draws one shared glow drawable beneath the bottom-aligned panel buttons, as a separate view
 * tagged with glowTag so that PanelButton can find it. PanelButton reports alphas through
 * setGlowAlpha. The first report from a button creates its GlowEntry and records the button's x
 * position in the window, and later reports only change the alpha. dispatchDraw stretches the glow
 * around each anchor with fixed paddings and blends partial alphas through an offscreen layer. The
 * view's hardware layer uses ADD, so the glow brightens what is behind it.
 */
package ru.ixtelor.dubsteponline.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.AppFiles;
import unnamed.Resources2;
import unnamed.TintUtils;

/*
 * Draws glow layer "behind" panel buttons.
 */

public class PanelButtonsGlowLayout extends View implements TintUtils.Tintable {
    /**
     * PanelButton finds this view by this tag.
     */
    public static final String glowTag = "_PanelButtonsGlowLayout";

    public Drawable glowDrawable;
    public List<GlowEntry> glowEntries = new ArrayList<>();
    /**
     * Tracks which buttons already have an entry, so each button gets only one entry in
     * glowEntries.
     */
    public Set<PanelButton> attachedButtons = new HashSet<>();
    /**
     * Paddings in pixels that widen the glow beyond the button on the left and right, and raise it
     * above the button's top.
     */
    public int glowPaddingLeft;
    public int glowPaddingBottom;
    public int glowPaddingRight;

    public static class GlowEntry {
        public final PanelButton button;
        public int alpha;
        public int anchorX;

        public GlowEntry(PanelButton button, int alpha) {
            this.button = button;
            this.alpha = alpha;
            // Integer.MIN_VALUE marks an anchor that has not been measured yet.
            this.anchorX = Integer.MIN_VALUE;
        }
    }

    public PanelButtonsGlowLayout(Context context) {
        super(context);
        initialize(context);
    }

    public PanelButtonsGlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public PanelButtonsGlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        glowDrawable = context.getResources().getDrawable(Resources2.Drawable2.img_panel_button_background);
        // In the layout editor the raw numbers are used as pixels instead of going through
        // AppFiles.dp.
        glowPaddingLeft = isInEditMode() ? 72 : AppFiles.dp(72);
        glowPaddingBottom = isInEditMode() ? 38 : AppFiles.dp(38);
        glowPaddingRight = isInEditMode() ? 72 : AppFiles.dp(72);

        setTag(glowTag);

        Paint layerPaint = new Paint();
        layerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));

        setLayerType(LAYER_TYPE_HARDWARE, layerPaint);
    }

    /**
     * The first call for a button creates its entry at once, with the alpha given and the button's
     * current window x. Later calls find the entry by identity and overwrite only its alpha, so
     * the anchor stays where the button was first seen.
     */
    public void setGlowAlpha(PanelButton button, int alpha) {
        if (attachedButtons.contains(button)) {
            for (int i = 0; i < glowEntries.size(); i++) {
                GlowEntry entry = glowEntries.get(i);

                if (entry.anchorX == Integer.MIN_VALUE) {
                    entry.anchorX = windowLocationOf(button)[0];
                }

                if (entry.button == button) {
                    entry.alpha = alpha;
                    break;
                }
            }
        } else {
            GlowEntry entry = new GlowEntry(button, alpha);
            entry.anchorX = windowLocationOf(button)[0];
            glowEntries.add(entry);
            attachedButtons.add(button);
        }

        this.invalidate();
    }

    /**
     * Returns a new two-element array holding the view's x and y in window coordinates.
     */
    public final int[] windowLocationOf(View view) {
        int[] buffer = new int[2];
        view.getLocationInWindow(buffer);

        return buffer;
    }

    /**
     * Entries are drawn in the order they were added. Each glow spans from anchorX minus the left
     * padding to anchorX plus the button width plus the right padding, and from the layout bottom
     * up by the button height plus the bottom padding. For anchor 300, a 100x80 button, height 200
     * and paddings 72/38/72, that is left 228, top 82, right 472, bottom 200.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        Drawable drawable = glowDrawable;
        int layoutHeight = getHeight();
        int entryCount = glowEntries.size();

        for (int i = 0; i < entryCount; i++) {
            GlowEntry entry = glowEntries.get(i);
            View view = entry.button;
            int viewWidth = view.getWidth();
            int viewHeight = view.getHeight();

            int anchorX = entry.anchorX;

            // Alpha 0 skips the entry completely, so faded buttons cost no drawing.
            if (entry.alpha == 0)
                continue;

            // Partially faded glows are drawn through an alpha layer
            if (entry.alpha != 255) {
                int layerLeft = anchorX - glowPaddingLeft;
                int layerTop = layoutHeight - viewHeight - glowPaddingBottom;
                int layerRight = anchorX + viewWidth + glowPaddingRight;
                int layerBottom = layoutHeight;

                // The layer covers exactly the glow bounds, so restore blends only that area at
                // the entry's alpha. Full alpha skips the layer and draws directly.
                canvas.saveLayerAlpha(layerLeft, layerTop, layerRight, layerBottom, entry.alpha, Canvas.ALL_SAVE_FLAG);
            }

            drawable.setBounds(anchorX - glowPaddingLeft, layoutHeight - viewHeight - glowPaddingBottom, anchorX + viewWidth + glowPaddingRight, layoutHeight);
            drawable.draw(canvas);

            // Matches the saveLayerAlpha call, which happens only for the same alpha values.
            if (entry.alpha != 255) {
                canvas.restore();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        if (hasWindowFocus) {
            // Reset glows when the window regains focus

            for (int i = 0; i < glowEntries.size(); i++) {
                // Entries stay in the list; alpha 0 only hides them until their button reports a
                // new alpha.
                glowEntries.get(i).alpha = 0;
            }

            invalidate();
        }
    }

    /**
     * All entries share glowDrawable, so one color filter recolors every glow.
     */
    @Override
    public void setTint(int textColor, int tintColor, int glowColor) {
        // Only glowColor is used.
        glowDrawable.setColorFilter(glowColor, TintUtils.MODE);
    }
}
