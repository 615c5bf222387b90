/*
 * An ImageView that colours its drawable from the ColorUtils tint callback and keeps that colour
 * across image changes.
 */
package ru.ixtelor.dubsteponlinepro.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import ru.ixtelor.dubsteponlinepro.utils.ColorUtils;

public class NoisyImageView extends ImageView implements ColorUtils.TintListener
{
    private int tintColor;

    public NoisyImageView (Context context)
    {
        super (context);
    }

    public NoisyImageView (Context context, AttributeSet attrs)
    {
        super (context, attrs);
    }

    public NoisyImageView (Context context, AttributeSet attrs, int defStyleAttr)
    {
        super (context, attrs, defStyleAttr);
    }

    @Override
    public void setImageResource (int resId)
    {
        super.setImageResource (resId);

        // A new resource brings a drawable without the filter, so the stored colour is reapplied;
        // zero means no tint has been set yet.
        if (tintColor != 0)
            setTint (0, tintColor, 0);
    }

    @Override
    public void setTint (int textColor, int tintColor, int eqColor)
    {
        // Stored even when there is no drawable yet, so the next setImageResource can apply it.
        this.tintColor = tintColor;
        if (getDrawable () != null)
            getDrawable ().setColorFilter
                    (tintColor, ColorUtils.TINT_MODE);
    }
}
