package ru.ixtelor.dubsteponline.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.TintUtils;

public class NoisyImageView extends ImageView implements TintUtils.Tintable {
    public int tintColor;

    public NoisyImageView(Context context) {
        super(context);
    }

    public NoisyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoisyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);

        // A tint of 0 counts as "no tint", so a color value of 0 is never reapplied.
        if (tintColor != 0) {
            // Reapply the stored tint to the new image
            setTint(0, tintColor, 0);
        }
    }

    /**
     * Only tintColor is used. Without a drawable the tint is only stored, for the next setImageResource.
     */
    @Override
    public void setTint(int textColor, int tintColor, int glowColor) {
        this.tintColor = tintColor;
        if (getDrawable() != null) getDrawable().setColorFilter(tintColor, TintUtils.MODE);
    }
}
