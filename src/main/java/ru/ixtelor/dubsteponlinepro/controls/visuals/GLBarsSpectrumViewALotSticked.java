/*
 * Spectrum bar view preset with 256 bars and no spacing.
 */
package ru.ixtelor.dubsteponlinepro.controls.visuals;

import android.content.Context;

import androidx.annotation.Keep;

@Keep
public class GLBarsSpectrumViewALotSticked extends GLBarsSpectrumView {
	public GLBarsSpectrumViewALotSticked(Context context) {
		super(context, 256, 0);
	}
}
