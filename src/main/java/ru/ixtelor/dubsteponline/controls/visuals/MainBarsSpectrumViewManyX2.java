/*
 * Groups 4 bands per bar, giving 256 / 4 = 64 bars spaced 2 dp apart.
 */
package ru.ixtelor.dubsteponline.controls.visuals;

import android.content.Context;

import unnamed.AppFiles;
import androidx.annotation.Keep;

@Keep
public class MainBarsSpectrumViewManyX2 extends MainBarsSpectrumView {
    public MainBarsSpectrumViewManyX2(Context context) {
        super(context, 4, AppFiles.dp(2.0f));
    }
}
