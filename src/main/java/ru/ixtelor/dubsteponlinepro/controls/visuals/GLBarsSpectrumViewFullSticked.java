/*
 * Spectrum bar view preset with 512 bars and no spacing, one per bin.
 */
package ru.ixtelor.dubsteponlinepro.controls.visuals;

import android.content.Context;

import androidx.annotation.Keep;

@Keep
public class GLBarsSpectrumViewFullSticked extends GLBarsSpectrumView {
	public GLBarsSpectrumViewFullSticked(Context context) {
		super(context, 512, 0);
	}
}
