/*
 * Spectrum view with 16 bins per bar, giving 32 bars separated by 2 dp gaps.
 */
package ru.ixtelor.dubsteponlinepro.controls.visuals;

import android.content.Context;

import androidx.annotation.Keep;

import unnamed.DensityUtils;

@Keep
public class MainBarsSpectrumViewMany extends MainBarsSpectrumView{
    public MainBarsSpectrumViewMany(Context context) {
        super(context, 16, DensityUtils.dp(2.0f));
    }
}
