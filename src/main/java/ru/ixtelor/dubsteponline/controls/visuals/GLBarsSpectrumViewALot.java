/*
 * Bars visualizer preset with 64 bars and 2 dp spacing.
 */
package ru.ixtelor.dubsteponline.controls.visuals;

import android.content.Context;

import androidx.annotation.Keep;

@Keep
public class GLBarsSpectrumViewALot extends GLBarsSpectrumView {

    public GLBarsSpectrumViewALot(final Context context) {
        super(context, 64, 2);
    }

}
