/*
 * Turns the system window insets into this frame's padding when it is measured. Below API 20 the
 * insets arrive through fitSystemWindows, and from API 20 on through onApplyWindowInsets. Both
 * only record the values in static fields and pass the insets on unconsumed. onMeasure then sets
 * the padding from those values, zeroing any side whose consume flag is set and, when side insets
 * are off, the left and right sides. Because the fields are static, every instance and the static
 * has*Inset queries share the last insets dispatched.
 */
package ru.ixtelor.dubsteponlinepro.controls;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import unnamed.R;

/**
 * Records the system window insets and applies them as padding.
 * <p><p>
 * May skip insets on a per-side basis using xml attributes.
 */
public class FitSystemWindowsLayout extends FrameLayout {
    private static final String TAG = "FitSystemWindowsLayout";

    private static int insetLeft;
    private static int insetTop;
    private static int insetRight;
    private static int insetBottom;
    private boolean consumeLeft;
    private boolean consumeTop;
    private boolean consumeRight;
    private boolean consumeBottom;
    private boolean applySideInsets = true;

    public static boolean hasBottomInset() {
        return insetBottom != 0;
    }

    public static boolean hasLeftInset() {
        return insetLeft != 0;
    }

    public static boolean hasRightInset() {
        return insetRight != 0;
    }

    public static boolean hasSideInsets() {
        return insetLeft != 0 || insetRight != 0;
    }

    public static boolean hasTopInset() {
        return insetTop != 0;
    }

    public FitSystemWindowsLayout(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public FitSystemWindowsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FitSystemWindowsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FitSystemWindowsLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Clears any padding given in XML or style, so the only padding left is the one onMeasure
        // derives from the insets.
        setPadding(0, 0, 0, 0);

        // The flags are read by position in the styleable array, and each defaults to false, which
        // means that side's inset becomes padding.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FitSystemWindowsLayout);
        consumeLeft = ta.getBoolean(1, false);
        consumeTop = ta.getBoolean(3, false);
        consumeRight = ta.getBoolean(2, false);
        consumeBottom = ta.getBoolean(0, false);
        ta.recycle();
    }

    @Override
    public boolean fitSystemWindows(Rect insets) {
        // From API 20 the framework calls onApplyWindowInsets instead, so returning here avoids
        // recording the insets twice; false leaves them unconsumed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // We have to let onApplyWindowInsets() handle the task if possible
            return false;
        }

        insetTop = insets.top;
        insetBottom = insets.bottom;
        insetLeft = insets.left;
        insetRight = insets.right;
        return false;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // When there are no system window insets, the stored values are kept, so such a dispatch
        // does not clear earlier ones.
        if (!insets.hasSystemWindowInsets()) {
            return insets;
        }

        insetTop = insets.getSystemWindowInsetTop();
        insetBottom = insets.getSystemWindowInsetBottom();
        insetLeft = insets.getSystemWindowInsetLeft();
        insetRight = insets.getSystemWindowInsetRight();
        // Returned untouched so the insets keep flowing to the children.
        return insets;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Padding is refreshed here rather than when insets arrive, so the next measure pass picks
        // up new values. Example: insets top 72 and bottom 126 with consumeBottom set give padding
        // (left, 72, right, 0).
        if (applySideInsets) {
            if (getPaddingTop() != insetTop || getPaddingBottom() != insetBottom
                    || getPaddingLeft() != insetLeft || getPaddingRight() != insetRight) {

                int left = consumeLeft ? 0 : insetLeft;
                int top = consumeTop ? 0 : insetTop;
                int right = consumeRight ? 0 : insetRight;
                int bottom = consumeBottom ? 0 : insetBottom;

                setPadding(left, top, right, bottom);
            }
        } else {
            if (getPaddingTop() != insetTop || getPaddingBottom() != insetBottom) {
                int top = consumeTop ? 0 : insetTop;
                int bottom = consumeBottom ? 0 : insetBottom;
                setPadding(0, top, 0, bottom);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * requestLayout forces a new measure, so onMeasure reapplies the padding under the new side
     * mode.
     */
    public void setApplySideInsets(boolean applySideInsets) {
        this.applySideInsets = applySideInsets;
        requestLayout();
    }
}
