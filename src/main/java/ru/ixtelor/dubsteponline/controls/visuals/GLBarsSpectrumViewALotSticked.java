/*
 * Bars visualizer preset with 256 bars and no spacing, one spectrum bin per bar.
 */
package ru.ixtelor.dubsteponline.controls.visuals;

import android.content.Context;

import androidx.annotation.Keep;

@Keep
public class GLBarsSpectrumViewALotSticked extends GLBarsSpectrumView {

    public GLBarsSpectrumViewALotSticked(final Context context) {
        super(context, 256, 0);
    }

}
