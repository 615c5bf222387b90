/*
 * Seek bar whose setTint colors the progress track and the thumb with one color, using the thumb
 * drawable it records in setThumb.
 */
package ru.ixtelor.dubsteponline.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import unnamed.TintUtils;

public class NoisySeekBar extends SeekBar implements TintUtils.Tintable {
    /**
     * Holds the last drawable passed to setThumb. It has no initializer, so a value stored by a
     * setThumb call made during the superclass constructor is kept.
     */
    public Drawable thumbDrawable;

    public NoisySeekBar(Context context) {
        super(context);
    }

    public NoisySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoisySeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Drawable getThumbDrawable() { return thumbDrawable; }

    @Override
    public void setThumb(Drawable d) {
        super.setThumb(d);
        thumbDrawable = d;
    }

    /**
     * Only textColor is used. The progress and thumb drawables must both be non-null at this point.
     */
    @Override
    public void setTint(int textColor, int tintColor, int glowColor) {
        getProgressDrawable().setColorFilter(textColor, TintUtils.MODE);
        getThumbDrawable().setColorFilter(textColor, TintUtils.MODE);
    }
}
