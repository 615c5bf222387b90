/*
 * Drawer layout that widens the left drawer's swipe-in edge and, from API 29, keeps system back
 * gestures out of part of that edge. Every constructor calls applyEdgeSize after the superclass
 * constructor has run, so the left drag helper already exists when its edge size is changed.
 * onLayout later reuses edgeSizePx and exclusionHeightPx to place the exclusion rectangle.
 */
package ru.ixtelor.dubsteponline.controls;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;

import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;

import java.lang.reflect.Field;
import java.util.Collections;

import unnamed.Log;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NoisyDrawerLayout extends DrawerLayout {
    public final static String logTag = "NoisyDrawerLayout";

    // Width of the drawers listening edge, in pixels
    public int edgeSizePx;

    // Height of the system gesture exclusion zone around the edge zone
    public int exclusionHeightPx;

    public NoisyDrawerLayout(@NonNull Context context) {
        super(context);
        applyEdgeSize(context);
    }

    public NoisyDrawerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyEdgeSize(context);
    }

    public NoisyDrawerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyEdgeSize(context);
    }

    /**
     * Converts dp to pixels by multiplying by the display density and truncating. At density 2.75
     * the edge is 264 px and the exclusion height is 550 px.
     */
    public final void applyEdgeSize(Context context) {
        edgeSizePx = (int) (96 * context.getResources().getDisplayMetrics().density);
        exclusionHeightPx = (int) (200 * context.getResources().getDisplayMetrics().density);

        // Modify the drawer edge size (hack, using reflection)
        try {
            // Only the left drawer's drag helper is touched. It is read from a private field, and
            // both its current and its default edge size are set. Any failure, such as a missing
            // field, is logged so the constructor still completes.
            Field leftDraggerField = DrawerLayout.class.getDeclaredField("mLeftDragger");
            leftDraggerField.setAccessible(true);
            ViewDragHelper draggerObj = (ViewDragHelper) leftDraggerField.get(this);
            draggerObj.setEdgeSize(edgeSizePx);

            Field edgeSizeField = draggerObj.getClass().getDeclaredField("mDefaultEdgeSize");
            edgeSizeField.setAccessible(true);
            edgeSizeField.setInt(draggerObj, edgeSizePx);
        } catch (Throwable err) {
            Log.error(logTag, "Unable to modify the edge size", err);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The rectangle is set only when the bounds change, and only from API 29, where
        // setSystemGestureExclusionRects exists. It starts at 65% of the view height and is
        // edgeSizePx wide: a 2000 px tall view at density 2.75 gets x 0 to 264 and y 1300 to 1850.
        // The list passed in replaces any earlier one.
        if (changed && Build.VERSION.SDK_INT >= 29) {
            int viewHeight = bottom - top;
            int exclusionTop = (int) (viewHeight * 0.65f);

            Rect exclusionRect = new Rect();
            exclusionRect.set(0, exclusionTop, edgeSizePx, exclusionTop + exclusionHeightPx);
            setSystemGestureExclusionRects(Collections.singletonList(exclusionRect));
        }
    }
}
