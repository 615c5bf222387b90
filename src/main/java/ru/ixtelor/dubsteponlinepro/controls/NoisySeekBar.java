/*
 * A SeekBar that remembers its thumb drawable. On a tint callback it filters both the progress
 * drawable and the thumb with the text colour, ignoring tintColor and eqColor.
 */
package ru.ixtelor.dubsteponlinepro.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import ru.ixtelor.dubsteponlinepro.utils.ColorUtils;

public class NoisySeekBar extends SeekBar implements ColorUtils.TintListener
{
    private Drawable thumbDrawable;

    public NoisySeekBar (Context context)
    {
        super (context);
    }

    public NoisySeekBar (Context context, AttributeSet attrs)
    {
        super (context, attrs);
    }

    public NoisySeekBar (Context context, AttributeSet attrs, int defStyleAttr)
    {
        super (context, attrs, defStyleAttr);
    }

    public Drawable getThumbDrawable ()
    {
        return thumbDrawable;
    }

    @Override
    public void setThumb (Drawable thumb)
    {
        super.setThumb (thumb);
        // Kept so that setTint can reach the thumb drawable and filter it.
        this.thumbDrawable = thumb;
    }

    @Override
    public void setTint (int textColor, int tintColor, int eqColor)
    {
        getProgressDrawable ().setColorFilter
                (textColor, ColorUtils.TINT_MODE);

        // Filters the drawable last passed to setThumb.
        getThumbDrawable ().setColorFilter
                (textColor, ColorUtils.TINT_MODE);
    }
}
