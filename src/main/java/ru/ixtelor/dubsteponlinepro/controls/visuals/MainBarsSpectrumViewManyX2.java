/*
 * Spectrum view with 8 bins per bar, giving 64 bars separated by 2 dp gaps.
 */
package ru.ixtelor.dubsteponlinepro.controls.visuals;

import android.content.Context;

import androidx.annotation.Keep;

import unnamed.DensityUtils;

@Keep
public class MainBarsSpectrumViewManyX2 extends MainBarsSpectrumView{
    public MainBarsSpectrumViewManyX2(Context context) {
        super(context, 8, DensityUtils.dp(2.0f));
    }
}
