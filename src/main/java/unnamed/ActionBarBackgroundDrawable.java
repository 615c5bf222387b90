/*
 * Draws an action bar container's backgrounds by delegating to the drawables the container holds
 * at the moment of each call, so it caches nothing. Both draw and getOutline read the container's
 * split and stacked flags on every call. Alpha and color filter requests are dropped. getOpacity
 * returns 0, the value of PixelFormat.UNKNOWN.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ActionBarContainer;

public class ActionBarBackgroundDrawable extends Drawable {
    /**
     * The only state here; any change to the container's backgrounds or flags shows up on the next
     * draw or outline request without notifying this drawable.
     */
    public final ActionBarContainer container;

    public ActionBarBackgroundDrawable(ActionBarContainer actionBarContainer) {
        this.container = actionBarContainer;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        ActionBarContainer actionBarContainer = this.container;
        // When mIsSplit is set only mSplitBackground is drawn; otherwise mBackground is drawn first,
        // so mStackedBackground (drawn only when mIsStacked is set) paints over it.
        if (actionBarContainer.mIsSplit) {
            Drawable drawable = actionBarContainer.mSplitBackground;
            if (drawable != null)
                drawable.draw(canvas);
        } else {
            Drawable drawable = actionBarContainer.mBackground;
            if (drawable != null)
                drawable.draw(canvas);

            drawable = actionBarContainer.mStackedBackground;
            if (drawable != null && this.container.mIsStacked)
                drawable.draw(canvas);
        }
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    @RequiresApi(21)
    public void getOutline(@NonNull Outline outline) {
        ActionBarContainer actionBarContainer = this.container;
        if (actionBarContainer.mIsSplit) {
            if (actionBarContainer.mSplitBackground != null)
                OutlineHelper.fillOutline(actionBarContainer.mSplitBackground, outline);

        } else if (actionBarContainer.mBackground != null) {
            // Outside the split case the outline follows mBackground; with mBackground null the
            // outline is left as passed in.
            OutlineHelper.fillOutline(actionBarContainer.mBackground, outline);
        }
    }

    /**
     * Empty, so alpha set on this drawable never reaches the backgrounds it draws; setColorFilter
     * below behaves the same way for color filters.
     */
    @Override
    public void setAlpha(int i) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    /**
     * Drawable.getOutline exists only from API 21, so the call sits in a class that carries that
     * requirement.
     */
    @RequiresApi(21)
    public static class OutlineHelper {
        public static void fillOutline(Drawable drawable, Outline outline) {
            drawable.getOutline(outline);
        }
    }
}
