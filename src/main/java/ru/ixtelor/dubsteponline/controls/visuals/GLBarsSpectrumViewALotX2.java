/*
 * Bars visualizer preset with 128 bars and 1 dp spacing.
 */
package ru.ixtelor.dubsteponline.controls.visuals;

import android.content.Context;

import androidx.annotation.Keep;

@Keep
public class GLBarsSpectrumViewALotX2 extends GLBarsSpectrumView {

    public GLBarsSpectrumViewALotX2(final Context context) {
        super(context, 128, 1);
    }

}
