/*
 * Pads itself by the system-bar insets so its content clears the status and navigation bars, and
 * each side can be switched off through XML attributes. readAttributes reads the skip flags at
 * construction, and onApplyWindowInsets recomputes the padding each time insets arrive.
 * setApplySideInsets turns the left and right padding on or off and asks for the insets again.
 */
package ru.ixtelor.dubsteponline.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import unnamed.Resources2;

public class FitSystemWindowsLayout extends FrameLayout {

    public static final String TAG = "FitSystemWindowsLayout";

    public boolean
            skipLeft,
            skipTop,
            skipRight,
            skipBottom,
            applySideInsets = true;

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

    public final void readAttributes(Context context, AttributeSet attrs) {
        // Clears any padding from XML or a style; after this, padding comes only from the insets.
        setPadding(0, 0, 0, 0);
        TypedArray ta = context.obtainStyledAttributes(attrs, Resources2.Styleable.FitSystemWindowsLayout);
        // Each flag defaults to false, so every side is padded unless it is skipped. recycle runs
        // in finally even if a read throws.
        try {
            skipLeft = ta.getBoolean(Resources2.Styleable.FitSystemWindowsLayout_skip_left, false);
            skipTop = ta.getBoolean(Resources2.Styleable.FitSystemWindowsLayout_skip_top, false);
            skipRight = ta.getBoolean(Resources2.Styleable.FitSystemWindowsLayout_skip_right, false);
            skipBottom = ta.getBoolean(Resources2.Styleable.FitSystemWindowsLayout_skip_bottom, false);
        } finally {
            ta.recycle();
        }
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {

        WindowInsetsCompat insetsCompat = WindowInsetsCompat.toWindowInsetsCompat(insets, this);
        // The androidx compat types make the systemBars() inset type available across API levels.
        Insets defaultSystemBars = insetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());

        int left = 0;
        int right = 0;
        // With applySideInsets off, left and right stay 0 whatever skipLeft and skipRight say. For
        // example, a 24dp top bar, a 48dp bottom bar and skipBottom give padding (0, 24dp, 0, 0)
        // in that mode.
        if (applySideInsets) {
            left = skipLeft ? 0 : defaultSystemBars.left;
            right = skipRight ? 0 : defaultSystemBars.right;
        }

        setPadding(
                left,
                skipTop ? 0 : defaultSystemBars.top,
                right,
                skipBottom ? 0 : defaultSystemBars.bottom);
        // The insets are returned unconsumed, so the same insets remain available to other views.
        return insets;
    }

    public void setApplySideInsets(boolean applySideInsets) {
        this.applySideInsets = applySideInsets;
        // requestApplyInsets asks the framework to dispatch the insets again, so the new setting
        // takes effect.
        requestApplyInsets();
    }

}
