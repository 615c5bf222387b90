/*
 * Spectrum bar view preset with 64 bars spaced 2 dp apart.
 */
package ru.ixtelor.dubsteponlinepro.controls.visuals;

import android.content.Context;

import androidx.annotation.Keep;

@Keep
public class GLBarsSpectrumViewALot extends GLBarsSpectrumView {
	public GLBarsSpectrumViewALot(Context context) {
		super(context, 64, 2);
	}
}
