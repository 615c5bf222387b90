package ru.ixtelor.dubsteponline.controls.visuals;

import android.content.Context;

import unnamed.Keep2;

@Keep2
public class GLBarsSpectrumViewALotX2 extends GLBarsSpectrumView {

    public GLBarsSpectrumViewALotX2(final Context context) {
        // 128 bars with spacing 1, two spectrum bins per bar.
        super(context, 128, 1);
    }

}
