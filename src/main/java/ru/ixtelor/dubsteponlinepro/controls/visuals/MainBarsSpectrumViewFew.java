/*
 * Spectrum view with 32 bins per bar, giving 16 bars separated by 3 dp gaps.
 */
package ru.ixtelor.dubsteponlinepro.controls.visuals;

import android.content.Context;

import androidx.annotation.Keep;

import unnamed.DensityUtils;

@Keep
public class MainBarsSpectrumViewFew extends MainBarsSpectrumView{
    public MainBarsSpectrumViewFew(Context context) {
        super(context, 32, DensityUtils.dp(3.0f));
    }
}
