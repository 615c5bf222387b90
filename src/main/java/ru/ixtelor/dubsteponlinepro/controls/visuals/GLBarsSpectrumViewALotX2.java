/*
 * Spectrum bar view preset with 128 bars spaced 1 dp apart.
 */
package ru.ixtelor.dubsteponlinepro.controls.visuals;

import android.content.Context;

import androidx.annotation.Keep;

@Keep
public class GLBarsSpectrumViewALotX2 extends GLBarsSpectrumView {
	public GLBarsSpectrumViewALotX2(Context context) {
		super(context, 128, 1);
	}
}
