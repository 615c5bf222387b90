/*
 * Widens the left-edge drag zone of a DrawerLayout and, from Android 10, keeps the system back
 * gesture off part of that edge. The wider edge is written into the private left ViewDragHelper by
 * reflection once, at construction. Any failure is logged and the stock size stays. After each
 * layout change, one shared Rect is updated in place and passed to the platform as the gesture
 * exclusion area.
 */
package ru.ixtelor.dubsteponlinepro.controls;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;

import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import unnamed.Logger;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NoisyDrawerLayout extends DrawerLayout
{
    private static final String TAG = NoisyDrawerLayout.class.getSimpleName ();

    private final Rect exclusionRect = new Rect ();
    /**
     * Wraps the single Rect that onLayout mutates, so no new list or Rect is built per layout.
     */
    private final List <Rect> exclusionRects = Collections.singletonList
            (exclusionRect);

    private int edgeSize;
    private int exclusionHeight;

    public NoisyDrawerLayout (@NonNull Context context)
    {
        super (context);
        configureEdgeSize (context);
    }

    public NoisyDrawerLayout (@NonNull Context context, @Nullable AttributeSet
            attrs)
    {
        super (context, attrs);
        configureEdgeSize (context);
    }

    public NoisyDrawerLayout (@NonNull Context context, @Nullable AttributeSet
            attrs, int defStyleAttr)
    {
        super (context, attrs, defStyleAttr);
        configureEdgeSize (context);
    }

    private void configureEdgeSize (Context context)
    {
        // 96 dp in pixels; at density 3 this is 288 px.
        edgeSize = (int) (96 * context.getResources ().getDisplayMetrics ()
                .density);

        // Height of the area excluded from system gestures
        exclusionHeight = (int) (200 * context.getResources ()
                .getDisplayMetrics ().density);

        try
        {
            final Field leftDraggerField = DrawerLayout.class.getDeclaredField
                    ("mLeftDragger");

            leftDraggerField.setAccessible (true);

            final ViewDragHelper leftDraggerValue = (ViewDragHelper)
                    leftDraggerField.get (this);

            // Both the public edge size and the private default field get the same value.
            leftDraggerValue.setEdgeSize (edgeSize);
            final Field edgeSizeField = leftDraggerValue.getClass ()
                    .getDeclaredField ("mDefaultEdgeSize");

            edgeSizeField.setAccessible (true);
            edgeSizeField.setInt (leftDraggerValue, edgeSize);
        } catch (final Throwable e)
        {
            Logger.error (TAG, "Unable to modify the edge size", e);
        }
    }

    @Override
    public void onLayout (boolean changed, int l, int t, int r, int b)
    {
        super.onLayout (changed, l, t, r, b);

        // setSystemGestureExclusionRects exists only from API 29, and the rect depends only on
        // size, so it is recomputed only when the bounds change.
        if (changed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            // The strip starts 65% of the way down. Example: height 2000 px at density 3 gives
            // offset 1300 and rect (0, 1300, 288, 1900).
            final int offset = (int) ((b - t) * 0.65f);
            exclusionRect.set (0, offset, edgeSize, exclusionHeight + offset);
            setSystemGestureExclusionRects (exclusionRects);
        }
    }
}
