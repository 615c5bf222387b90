package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ActionBarContainer;

/**
 * Background that draws the container's drawables in place of a single one and takes its outline
 * from them.
 */
public class ActionBarBackgroundDrawable extends Drawable {
    public final ActionBarContainer container;

    public ActionBarBackgroundDrawable(ActionBarContainer actionBarContainer) {
        this.container = actionBarContainer;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        ActionBarContainer actionBarContainer = this.container;
        // When i is set only h is drawn; otherwise f is drawn first, so g_2 (drawn only when j is
        // set) paints over it.
        if (actionBarContainer.i) {
            Drawable drawable = actionBarContainer.h;
            if (drawable != null)
                drawable.draw(canvas);
        } else {
            Drawable drawable = actionBarContainer.f;
            if (drawable != null)
                drawable.draw(canvas);

            drawable = actionBarContainer.g_2;
            if (drawable != null && this.container.j)
                drawable.draw(canvas);
        }
    }

    @Override
    public int getOpacity() {
        // 0 is PixelFormat.UNKNOWN, so callers cannot treat this background as opaque.
        return 0;
    }

    @Override
    @RequiresApi(21)
    public void getOutline(@NonNull Outline outline) {
        ActionBarContainer actionBarContainer = this.container;
        if (actionBarContainer.i) {
            if (actionBarContainer.h != null)
                OutlineHelper.fillOutline(actionBarContainer.h, outline);

        } else if (actionBarContainer.f != null) {
            // Outside the i case the outline follows f; with f null the outline is left as passed
            // in.
            OutlineHelper.fillOutline(actionBarContainer.f, outline);
        }
    }

    /**
     * Alpha and color filters are ignored; the child drawables keep their own.
     */
    @Override
    public void setAlpha(int i) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @RequiresApi(21)
    public static class OutlineHelper {
        public static void fillOutline(Drawable drawable, Outline outline) {
            drawable.getOutline(outline);
        }
    }
}
