/*
 * Groups 16 bands per bar, giving 256 / 16 = 16 bars spaced 3 dp apart.
 */
package ru.ixtelor.dubsteponline.controls.visuals;

import android.content.Context;

import unnamed.AppFiles;
import androidx.annotation.Keep;

@Keep
public class MainBarsSpectrumViewFew extends MainBarsSpectrumView {
    public MainBarsSpectrumViewFew(Context context) {
        super(context, 16, AppFiles.dp(3.0f));
    }
}
